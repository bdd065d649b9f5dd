package com.jalvedex.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tells the listener of a PPYWebView when the page title is known, so the activity title follows.
 */
class PapayaChromeClient extends WebChromeClient {
	final PPYWebView webView;

	PapayaChromeClient(PPYWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Only readiness is reported; the title argument is not passed on.
		WebViewListener listener = webView.getListener();
		if (listener != null)
			listener.onViewReady(webView);
	}
}
