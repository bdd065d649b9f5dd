package com.jalvedex.web;

/**
 * Goes back in the page history on the UI thread.
 */
class BackRunnable implements Runnable {
	final WebScript script;
	final int steps;

	BackRunnable(WebScript script, int steps) {
		this.script = script;
		this.steps = steps;
	}

	public void run() {
		WebViewController controller = script.getController();
		// Does nothing once the script has no controller.
		if (controller != null)
			controller.goBack(steps);
	}
}
