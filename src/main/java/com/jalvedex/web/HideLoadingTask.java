package com.jalvedex.web;

/**
 * Hides the loading mask on the UI thread.
 */
class HideLoadingTask implements Runnable {
	final WebViewController controller;

	HideLoadingTask(WebViewController controller) {
		this.controller = controller;
	}

	public void run() {
		// hideLoadingNow changes views, so this must run on the UI thread.
		controller.hideLoadingNow();
	}
}
