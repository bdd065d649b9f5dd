package com.jalvedex.web;

/**
 * Tracks a page's analytics event on the UI thread.
 */
class GaTrackEventRunnable implements Runnable {
	final WebScript script;
	final String category;
	final String action;
	final String label;
	final int value;

	GaTrackEventRunnable(WebScript script, String category, String action, String label, int value) {
		this.script = script;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
	}

	public void run() {
		WebViewController controller = script.getController();
		// Dropped when the script has no controller any more.
		if (controller != null)
			controller.trackEvent(category, action, label, value);
	}
}
