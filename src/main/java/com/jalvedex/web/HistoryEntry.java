package com.jalvedex.web;

import android.view.View;

import com.jalvedex.utils.DensityUtils;

import java.net.URL;

import org.json.JSONObject;

/**
 * One slot of a controller's page history: the page URL, its config (e.g. "leftbtn") and, while
 * it is alive, the PPYWebView showing it. A suspended entry keeps its view hidden for a later
 * return; a released one drops it and loads the URL again when needed.
 */
public class HistoryEntry {
	private URL url;
	private final JSONObject pageConfig;
	private PPYWebView webView;

	public HistoryEntry(URL url, JSONObject pageConfig) {
		this.url = url;
		this.pageConfig = pageConfig;
	}

	public PPYWebView getWebView() {
		return webView;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	public JSONObject getPageConfig() {
		return pageConfig;
	}

	public CharSequence getTitle() {
		// Null while no live view exists.
		return webView != null ? webView.getTitle() : null;
	}

	/**
	 * Shows this entry in the controller. True when its kept view is shown again (no new load);
	 * false when a new view loads the URL, from the page cache only if useCache.
	 */
	public boolean load(WebViewController controller, URL newUrl, boolean useCache) {
		// A null newUrl keeps the current URL.
		if (newUrl != null)
			url = newUrl;
		if (webView != null) {
			// The kept view is attached and shown again without reloading.
			controller.attachView(webView);
			webView.setVisibility(View.VISIBLE);
			return true;
		}
		webView = new PPYWebView(controller.getContext());
		controller.attachView(webView);
		// useCache applies only to a new view; a reused one keeps its earlier setting.
		if (!useCache)
			webView.setCacheEnabled(false);
		// Set before loadPage, so the view knows its entry while it loads.
		webView.setHistoryEntry(this);
		webView.loadPage(url);
		return false;
	}

	public void suspend() {
		// Only hides; the view stays alive until release.
		if (webView != null)
			webView.setVisibility(View.GONE);
	}

	public void release() {
		if (webView != null) {
			DensityUtils.removeFromParent(webView);
			webView.close();
			// After release a later load builds a new view; calling release twice does nothing
			// more.
			webView = null;
		}
	}
}
