package com.jalvedex.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain browser screen for pages outside the SDK (e.g. a payment provider's checkout). Links
 * stay inside it.
 */
public class ExternalWebActivity extends Activity {
	protected WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
	}

	/** Loads the url; callable from any thread. */
	public void openUrl(final String url) {
		// webView is set in onCreate, so call this only after it.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}
}
