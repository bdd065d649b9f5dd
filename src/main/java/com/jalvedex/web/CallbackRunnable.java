package com.jalvedex.web;

/**
 * Runs a script in a page on the UI thread.
 */
class CallbackRunnable implements Runnable {
	final PPYWebView webView;
	final String script;

	CallbackRunnable(PPYWebView webView, String script) {
		this.webView = webView;
		this.script = script;
	}

	public void run() {
		// The script runs as given, so inserted values must be escaped before.
		webView.runJavascript(script);
	}
}
