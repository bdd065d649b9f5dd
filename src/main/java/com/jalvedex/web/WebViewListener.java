package com.jalvedex.web;

import android.graphics.Bitmap;

/**
 * Page lifecycle events of a PPYWebView, delivered to its controller.
 */
public interface WebViewListener {
	void onPageStarted(PPYWebView webView, String url, Bitmap favicon);

	void onPageLoading(PPYWebView webView, String url);

	void onReceivedError(PPYWebView webView, int errorCode, String description, String failingUrl);

	void onViewReady(PPYWebView webView);

	boolean shouldOverrideUrlLoading(PPYWebView webView, String url);
}
