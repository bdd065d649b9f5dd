package com.jalvedex.web;

import android.widget.AbsoluteLayout;

/**
 * Puts a new ad banner on the page at the given place (anchor is the gravity of its content),
 * replacing the page's earlier one, and loads the named ad.
 */
class ShowAdTask implements Runnable {
	final WebScriptBase script;
	final String adName;
	final int anchor;
	final AbsoluteLayout.LayoutParams params;

	ShowAdTask(WebScriptBase script, String adName, int anchor, AbsoluteLayout.LayoutParams params) {
		this.script = script;
		this.adName = adName;
		this.anchor = anchor;
		this.params = params;
	}

	@Override
	public void run() {
		PPYWebView webView = script.webView;
		if (webView.adView != null) {
			// The earlier banner is removed first, so a page holds at most one.
			webView.removeView(webView.adView);
		}
		webView.adView = new PPYAdView(webView.getActivity());
		webView.adView.setGravity(anchor);
		webView.addView(webView.adView, params);
		// Loading starts only after the banner is attached. The image arrives later from the ad's
		// worker thread.
		webView.adView.loadAd(adName);
	}
}
