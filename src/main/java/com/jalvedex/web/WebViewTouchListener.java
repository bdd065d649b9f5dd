package com.jalvedex.web;

import android.view.MotionEvent;
import android.view.View;

/**
 * Gives a touched PPYWebView the focus, so its text fields take key input.
 */
class WebViewTouchListener implements View.OnTouchListener {
	final PPYWebView webView;

	WebViewTouchListener(PPYWebView webView) {
		this.webView = webView;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (!webView.hasFocus())
			webView.requestFocus();
		return false;
	}
}
