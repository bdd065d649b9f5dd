package com.jalvedex.checkin;

/**
 * Starts the spinner animation.
 */
class ProgressShowTask implements Runnable {
	final CheckInProgressView view;

	ProgressShowTask(CheckInProgressView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.imageView.startAnimation(view.animation);
	}
}
