package com.jalvedex.web;

/**
 * After a logout: drops the pages of the old session and starts again from home, which waits
 * for the next login.
 */
class LogoutTask implements Runnable {
	final WebViewController controller;

	LogoutTask(WebViewController controller) {
		this.controller = controller;
	}

	public void run() {
		// Every entry is released before home loads, so no view of the old session survives.
		controller.getHistory().clearFrom(0);
		controller.loadHomeOrStart();
	}
}
