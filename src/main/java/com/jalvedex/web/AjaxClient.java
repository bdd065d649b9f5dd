package com.jalvedex.web;

import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A page's ajax calls. The reply text of a url is kept for ajaxGet_convert_ (optionally converted
 * from PPY markup, optionally stored under a key of a page database); then the page function
 * named callback is called as callback('url', 1), or callback('url', 0) on failure.
 */
public class AjaxClient {
	final WebScriptBase script;
	/**
	 * One entry per url: a second send to the same url replaces the first here.
	 */
	private final HashMap requests = new HashMap();
	/**
	 * Last reply text per url; a failure leaves an earlier result in place.
	 */
	private final HashMap results = new HashMap();

	public AjaxClient(WebScriptBase script) {
		this.script = script;
	}

	public void start(String url, String callback, boolean convert, String db, int scope, String key, int life) {
		send(url, callback, convert, db, scope, key, life, null, false);
	}

	/** POSTs {"url", "callback", "params": {name: value}}. */
	public void post(JSONObject json) {
		send(Codec.getString(json, "url"), Codec.getString(json, "callback"), false, null, 0, null, 0,
				json.optJSONObject("params"), true);
	}

	private void send(final String url, final String callback, final boolean convert, final String db,
			final int scope, final String key, final int life, JSONObject params, boolean post) {
		PPYWebView webView = script.getWebView();
		// Without a web view the url is converted as written, not resolved against the page.
		URL resolved = webView != null ? webView.resolveUrl(url) : Codec.toUrl(url);
		WebImageRequest request = new WebImageRequest(resolved, post);
		// Not cacheable, so every call fetches again.
		request.setCacheable(false);
		if (params != null) {
			Iterator names = params.keys();
			while (names.hasNext()) {
				String name = (String) names.next();
				// Each param value is sent as its string form.
				request.addParam(name, params.optString(name));
			}
		}
		request.setCallback(new WebCallback() {
			public void onRequestFinished(WebImageRequest response) {
				String content = StringUtils.decodeString(response.getData(), "");
				PPYWebView view = script.getWebView();
				if (convert && view != null)
					content = HtmlConverter.convert(content, view.getPapayaUrl(), true, view.isCacheEnabled());
				// The maps are guarded by the same lock as the public methods, since callbacks can
				// run apart from them.
				synchronized (AjaxClient.this) {
					requests.remove(url);
					// The result is stored before the reply, so a callback that calls getResult
					// already sees it.
					results.put(url, content);
				}
				if (db != null)
					script.db_scope_key_value_life_(db, scope, key, content, life);
				reply(callback, url, 1);
			}

			public void onRequestFailed(WebImageRequest response, int errorCode) {
				synchronized (AjaxClient.this) {
					requests.remove(url);
				}
				reply(callback, url, 0);
			}
		});
		// Registered before start, so a quick reply's remove cannot run before this put and leave
		// a finished request behind.
		synchronized (this) {
			requests.put(url, request);
		}
		request.start(true);
	}

	private void reply(String callback, String url, int ok) {
		PPYWebView view = script.getWebView();
		if (view != null && !StringUtils.isEmpty(callback))
			view.runJavascript(StringUtils.format("%s('%s', %d)", callback, Codec.escape(url), ok));
	}

	/**
	 * Null when no reply has come, it failed, or clear ran.
	 */
	public synchronized String getResult(String url) {
		return (String) results.get(url);
	}

	public synchronized void cancel(String url) {
		WebImageRequest request = (WebImageRequest) requests.remove(url);
		if (request != null)
			request.cancel();
	}

	public synchronized void clear() {
		// Cancels every request in flight and drops all results.
		for (Object request : requests.values())
			((WebImageRequest) request).cancel();
		requests.clear();
		results.clear();
	}
}
