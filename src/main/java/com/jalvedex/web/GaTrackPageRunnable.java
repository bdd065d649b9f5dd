package com.jalvedex.web;

/**
 * Tracks a page view on the UI thread.
 */
class GaTrackPageRunnable implements Runnable {
	final WebScript script;
	final String path;

	GaTrackPageRunnable(WebScript script, String path) {
		this.script = script;
		this.path = path;
	}

	public void run() {
		WebViewController controller = script.getController();
		// Dropped when the script has no controller any more.
		if (controller != null)
			controller.trackPage(path);
	}
}
