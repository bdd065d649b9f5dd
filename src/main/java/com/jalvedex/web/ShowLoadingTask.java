package com.jalvedex.web;

/**
 * Shows the loading mask with a text on the UI thread.
 */
class ShowLoadingTask implements Runnable {
	final WebViewController controller;
	final String text;

	ShowLoadingTask(WebViewController controller, String text) {
		this.controller = controller;
		this.text = text;
	}

	/**
	 * This is posted so the mask changes on the UI thread, where views may be touched.
	 */
	public void run() {
		controller.showLoading(text);
	}
}
