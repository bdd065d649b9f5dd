/*
 * Extends WebView so that it fetches pages itself. loadPage builds a JSON description of the URL's
 * path and query for the page script, then starts a PageRequest with this view as its callback.
 * onRequestFinished converts the returned HTML with HtmlConverter and loads it as a string against
 * papayaUrl. JavaScript calls go through runJavascript, which moves to the UI thread and does
 * nothing once the view is closed. close marks the view closed, releases the script object,
 * listener and controllers, and destroys the WebView.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvedex.CacheManager;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ConnectionCallback of its own PageRequest, so page fetches report back to
 * onRequestFinished and onRequestFailed.
 */
public class PPYWebView extends WebView implements ConnectionCallback {

	private static final Pattern AMPERSAND_PATTERN = Pattern.compile("&");

	private WebViewController controller;
	/**
	 * Holds the most recent non-null controller and keeps it even after setController(null). Only
	 * close clears it.
	 */
	private WebViewController lastController;

	/**
	 * A weak reference, so this view does not keep its listener alive. getListener returns null
	 * once the listener is collected.
	 */
	private WeakReference listenerRef;

	/**
	 * Base for resolveUrl and for loadDataWithBaseURL, so relative links in a loaded page resolve
	 * against it.
	 */
	private URL papayaUrl;
	private boolean loadFromString;
	/**
	 * The one fetch in flight. loadPage cancels and detaches any earlier request before starting a
	 * new one.
	 */
	private PageRequest pendingRequest = null;
	private WebScriptBase webScript;
	private String defaultTitle;

	/**
	 * Set only by close. It stops JavaScript calls and the finished-request callback from touching
	 * a destroyed view.
	 */
	boolean closed;
	private boolean cacheEnabled = true;
	String currentPage = null;
	private HistoryEntry historyEntry;

	/**
	 * These four flags go back to these defaults on every loadPage, and the loaded page can change
	 * them through the setters.
	 */
	private boolean reusable = true;
	private boolean recyclable = true;
	private boolean globalReusable = false;
	private boolean keepAlive = true;
	private long loadTime;
	/**
	 * Counts instances for debug logging. The single-argument constructor increments it and close
	 * decrements it.
	 */
	public static int instanceCount = 0;
	PPYAdView adView;

	public PPYWebView(Context context) {
		super(context);
		initWebView();
		instanceCount++;
		if (Logger.debugEnabled) {
			Logger.debug("webview instance: " + instanceCount);
		}
	}

	public PPYWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public PPYWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	/**
	 * Runs a script by loading it as a javascript: URL. It must run on the UI thread, which
	 * runJavascript arranges.
	 */
	private void evaluateJavascript(String script) {
		if (!closed) {
			loadUrl("javascript:" + script);

			if (Logger.debugEnabled) {
				Logger.debug("%s callback: %s", currentPage, script);
			}
		}
	}

	/**
	 * Called from every constructor. WebView caching is off because page content arrives through
	 * PageRequest. The script object is exposed to pages as window.Papaya, which updateTitle
	 * calls.
	 */
	private void initWebView() {
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		defaultTitle = getContext().getString(
				ResourceHelper.getStringId("web_default_title"));

		WebSettings webSettings = getSettings();

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setLoadsImagesAutomatically(true);

		setWebChromeClient(new PapayaChromeClient(this));
		setWebViewClient(new PapayaWebViewClient());

		webScript = WebScriptBase.newWebScript(this);
		addJavascriptInterface(webScript, "Papaya");

		setOnTouchListener(new WebViewTouchListener(this));
	}

	/**
	 * Prefers the controller's owner activity, then the context if it is an Activity, and
	 * otherwise returns null.
	 */
	public Activity getActivity() {
		if (controller != null)
			return controller.getOwnerActivity();
		if (getContext() instanceof Activity)
			return (Activity) getContext();
		return null;
	}

	public void changeOrientation(int orientation) {
		callIfDefined("changeorientation", "changeorientation(" + orientation
				+ ")");
	}

	public void setController(WebViewController controller) {
		this.controller = controller;
		if (controller != null)
			lastController = controller;
	}

	public void setListener(WebViewListener webViewListener) {
		this.listenerRef = new WeakReference(webViewListener);
	}

	@Override
	public void onRequestFinished(PageRequest request) {
		if (closed)
			return;
		currentPage = pendingRequest.getPageName();

		CacheManager.getDiskCache();
		String html = request.getContent();
		pendingRequest = null;
		loadFromString = true;
		URL baseUrl = request.getBaseUrl();
		if (baseUrl != null) {
			papayaUrl = baseUrl;
		} else {
			papayaUrl = request.getUrl();
		}
		if (Logger.debugEnabled) {
			Logger.debug("load from string %s", papayaUrl);
		}
		loadTime = System.currentTimeMillis();
		// HtmlConverter rewrites the page against papayaUrl, and it also receives the cacheEnabled
		// flag.
		String convertedHtml = HtmlConverter.convert(html, papayaUrl, true,
				cacheEnabled);
		// In debug builds, both the raw and the converted HTML are posted to debug/set_current
		// with caching off.
		if (AppConstants.debugEnabled) {
			WebImageRequest wir = new WebImageRequest(
					Codec.toUrl("debug/set_current"), false);
			wir.setCacheable(false);
			wir.addParam("original", html);
			wir.addParam("content", convertedHtml);
			wir.start(true);
			Logger.debug("open " + papayaUrl);
		}
		DensityUtils.prepareWebLoad();
		loadDataWithBaseURL(papayaUrl.toString(), convertedHtml, "text/html",
				"UTF-8", null);
	}

	public void setHistoryEntry(HistoryEntry historyEntry) {
		this.historyEntry = historyEntry;
	}

	/**
	 * From the main thread the script runs at once. From any other thread it is posted to the UI
	 * thread in a CallbackRunnable.
	 */
	public void runJavascript(String script) {
		if (closed)
			return;

		if (DensityUtils.isMainThread()) {
			evaluateJavascript(script);
		} else {
			DensityUtils.runOnUiThread(new CallbackRunnable(this, script));
		}
	}

	/**
	 * For example, changeOrientation(2) produces "if (typeof changeorientation != 'undefined')
	 * changeorientation(2);", so pages without that function raise no script error.
	 */
	public void callIfDefined(String functionName, String funcCall) {
		runJavascript(StringUtils.format("if (typeof %s != 'undefined') %s;",
				functionName, funcCall));
	}

	public void evaluateFormat(String format, Object... args) {
		runJavascript(StringUtils.format(format, args));
	}

	/**
	 * Keeps the history entry, if one is set, pointing at the same URL.
	 */
	public void setPapayaUrl(URL papayaUrl) {
		this.papayaUrl = papayaUrl;
		if (historyEntry != null) {
			historyEntry.setUrl(papayaUrl);
		}
	}

	/**
	 * url must not be null because url.toString() is called whenever a listener exists.
	 */
	public void notifyLoadError(URL url, int errorCode, String description) {
		WebViewListener listener = getListener();
		if (listener != null) {
			listener.onReceivedError(this, errorCode, description, url.toString());
		}
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public WebViewController getController() {
		return controller;
	}

	/**
	 * With no papayaUrl, a path containing "://" is resolved as it stands, and any other path is
	 * appended to AppConstants.socialUrl. Empty or null paths give null.
	 */
	public URL resolveUrl(String path) {
		if (StringUtils.isEmpty(path)) {
			return null;
		}

		if (papayaUrl != null) {
			return Codec.resolveUrl(path, papayaUrl);
		} else {
			if (path.contains("://")) {
				return Codec.resolveUrl(path, null);
			} else {
				return Codec.resolveUrl(AppConstants.socialUrl + path, null);
			}
		}
	}

	/**
	 * Only the current pending request reports an error, with code -1. A failure from a replaced
	 * request is just logged.
	 */
	@Override
	public void onRequestFailed(PageRequest request) {
		if (request == pendingRequest) {
			pendingRequest = null;
			notifyLoadError(request.getUrl(), -1, null);
		} else {
			if (Logger.debugEnabled) {
				Logger.debug("strange connection callback, request: " + request);
			}
		}
	}

	/**
	 * A null URL is ignored. Otherwise the earlier request is cancelled, the old page is told via
	 * webdestroyed, the flags and request JSON are reset, the listener hears onPageStarted, and a
	 * new PageRequest starts.
	 */
	public void loadPage(URL url) {
		if (url == null) {
			return;
		}

		if (pendingRequest != null) {
			pendingRequest.cancel();
			// Detaching the callback as well as cancelling keeps a late result from the replaced
			// request from reaching this view.
			pendingRequest.setCallback(null);
			pendingRequest = null;
		}

		if (StringUtils.isNotEmpty(currentPage)) {
			callIfDefined("webdestroyed", "webdestroyed();");
		}

		webScript.setRequestJson(null);
		reusable = true;
		globalReusable = false;
		recyclable = true;
		keepAlive = true;

		// Expose the page path and its query parameters to the page script
		String path = url.getPath();
		try {
			if (!StringUtils.isEmpty(path)) {
				String query = url.getQuery();
				JSONObject requestJson = new JSONObject();
				if (!StringUtils.isEmpty(query)) {
					// Example: path "/p" with query "a=1&amp;b=x%20y&c=" gives a="1", b="x y" and
					// __page__="/p". The key c is skipped because its value is empty, and
					// __current__ keeps the whole query.
					query = query.replaceAll("&amp;", "&");
					String[] entries = AMPERSAND_PATTERN.split(query);
					for (int i = 0; i < entries.length; i++) {
						String entry = entries[i];
						int eq = entry.indexOf("=");
						int anchor = entry.indexOf("#");
						// Text after '#' in an entry is stored as __anchor__ and cut off the
						// entry's value.
						if (anchor != -1) {
							requestJson
									.put("__anchor__", entry.substring(anchor + 1));
						}
						if (eq != -1) {
							String name = entry.substring(0, eq);
							String value = null;
							if (anchor == -1) {
								value = entry.substring(eq + 1);
							} else {
								value = entry.substring(eq + 1, anchor);
							}
							if (!StringUtils.isEmpty(name)
									&& !StringUtils.isEmpty(value)) {
								requestJson.put(name, Uri.decode(value));
							}
						}
					}
					requestJson.put("__current__", path + "?" + query);
				} else {
					requestJson.put("__current__", path);
				}
				requestJson.put("__page__", path);
				webScript.setRequestJson(requestJson.toString());
			}
		} catch (JSONException e1) {
			Logger.warn("Failed to parse page url: " + e1);
		}

		// Stays false until onRequestFinished loads the converted HTML.
		loadFromString = false;

		notifyPageStarted(url);
		pendingRequest = new PageRequest(url, cacheEnabled);
		pendingRequest.setCallback(this);
		pendingRequest.start();
	}

	public void setLoadFromString(boolean loadFromString) {
		this.loadFromString = loadFromString;
	}

	public WebViewController getLastController() {
		return lastController;
	}

	public void notifyPageStarted(URL url) {
		WebViewListener listener = getListener();
		if (listener != null)
			listener.onPageStarted(this, url.toString(), null);
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setGlobalReusable(boolean globalReusable) {
		this.globalReusable = globalReusable;
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setRecyclable(boolean recyclable) {
		this.recyclable = recyclable;
	}

	/**
	 * closed is set first so that queued scripts and late request results are dropped. Each
	 * cleanup step sits in a try, so destroy still runs if an earlier step throws.
	 */
	public void close() {
		instanceCount--;
		if (Logger.debugEnabled)
			Logger.debug("closed, instance count: " + instanceCount);
		closed = true;

		try {
			webScript.close();
			setListener(null);
			stopLoading();
		} catch (Exception e) {
			Logger.error(e, "Failed to close webview");
		}

		controller = null;
		lastController = null;

		try {
			destroy();
		} catch (Exception e) {
			Logger.error(e, "Failed to destroy webview");
		}
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public URL getPapayaUrl() {
		return papayaUrl;
	}

	public WebViewListener getListener() {
		return listenerRef != null ? (WebViewListener) listenerRef.get() : null;
	}

	public boolean isLoadFromString() {
		return loadFromString;
	}

	public WebScriptBase getWebScript() {
		return webScript;
	}

	/**
	 * Passes the page's document.title to updateTitle_ on the window.Papaya script object.
	 */
	public void updateTitle() {
		runJavascript("window.Papaya.updateTitle_(document.title)");
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isReusable() {
		return reusable;
	}

	public boolean isGlobalReusable() {
		return globalReusable;
	}

	public boolean isRecyclable() {
		return recyclable;
	}

	public HistoryEntry getHistoryEntry() {
		return historyEntry;
	}

	public int getStatusBarHeight() {
		return DensityUtils.getStatusBarHeight(getActivity());
	}

	public long getLoadTime() {
		return loadTime;
	}

	/** A view the controller may free to save memory (the page asked for nothing else). */
	public boolean isReleasable() {
		return recyclable;
	}

	public int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * On becoming visible, the view takes focus. If its parent is not the controller's content
	 * layout, it is attached there. With no controller, it only warns.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		webScript.updateViewsVisibility(visibility);
		if (visibility == VISIBLE) {
			requestFocus(FOCUS_DOWN);
			WebViewController c = controller;
			if (c == null) {
				Logger.warn("controller is null, parent %s", getParent());
				return;
			}
			if (getParent() != c.getContentLayout()) {
				Logger.warn("inconsistent parent views, %s, %s", getParent(),
						c.getContentLayout());
				DensityUtils.attachChild(c.getContentLayout(), this, true);
			}
		}
	}

	@Override
	public String toString() {
		// The "recylable" label is printed exactly as written here, so anything that reads these
		// logs sees that spelling.
		return "PPYWebView [controller=" + controller + ", lastController="
				+ lastController + ", papayaURL=" + papayaUrl
				+ ", loadFromString=" + loadFromString + ", closed=" + closed
				+ ", reusable=" + reusable + ", recylable=" + recyclable
				+ ", globalReusable=" + globalReusable + "]";
	}

}
