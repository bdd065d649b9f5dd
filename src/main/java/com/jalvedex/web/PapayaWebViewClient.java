package com.jalvedex.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands link clicks, finished loads and load errors of a PPYWebView to its listener.
 */
class PapayaWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		WebViewListener listener = ((PPYWebView) view).getListener();
		// With no listener, false lets the WebView load the URL itself.
		return listener != null && listener.shouldOverrideUrlLoading((PPYWebView) view, url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		WebViewListener listener = ((PPYWebView) view).getListener();
		if (listener != null)
			listener.onPageLoading((PPYWebView) view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		WebViewListener listener = ((PPYWebView) view).getListener();
		if (listener != null)
			listener.onReceivedError((PPYWebView) view, errorCode, description, failingUrl);
	}
}
