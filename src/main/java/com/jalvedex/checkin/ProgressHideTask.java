package com.jalvedex.checkin;

/**
 * Stops the spinner animation.
 */
class ProgressHideTask implements Runnable {
	final CheckInProgressView view;

	ProgressHideTask(CheckInProgressView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.imageView.clearAnimation();
	}
}
