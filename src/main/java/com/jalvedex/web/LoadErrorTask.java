package com.jalvedex.web;

/**
 * Shows the load-failure dialog on the UI thread.
 */
class LoadErrorTask implements Runnable {
	final WebViewController controller;

	LoadErrorTask(WebViewController controller) {
		this.controller = controller;
	}

	public void run() {
		// The dialog needs the UI thread.
		controller.showLoadFailedDialog();
	}
}
