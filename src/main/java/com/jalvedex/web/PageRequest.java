package com.jalvedex.web;

import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;

import java.net.URL;

/**
 * Fetches one page's HTML: from the local page cache when caching is on and the page is there,
 * else from the server. The result reaches the callback on the UI thread.
 */
public class PageRequest implements WebCallback {
	private final URL url;
	private final boolean cacheEnabled;
	private final String pageName;
	private WebImageRequest request;
	private ConnectionCallback callback;
	private String content;

	public PageRequest(URL url, boolean cacheEnabled) {
		this.url = url;
		this.cacheEnabled = cacheEnabled;
		String path = url.getPath();
		// The last path segment names the page in the cache. "/a/b/home.html" gives "home.html". A
		// path ending in '/' gives an empty name.
		this.pageName = path.substring(path.lastIndexOf('/') + 1);
	}

	public void setCallback(ConnectionCallback callback) {
		this.callback = callback;
	}

	public void start() {
		String cached = cacheEnabled ? WebPageCache.getInstance().loadPage(pageName, true) : null;
		if (cached != null) {
			content = cached;
			// A cache hit goes through the same UI-thread delivery as a server reply.
			deliver(true);
		} else {
			request = new WebImageRequest(url, false);
			// The request keeps the page out of the URL disk cache, because pages are read from
			// the page cache by name.
			request.setCacheable(false);
			request.setCallback(this);
			request.start(true);
		}
	}

	public void cancel() {
		if (request != null)
			request.cancel();
		// Clearing the callback also drops a result already queued for the UI thread.
		callback = null;
	}

	public String getPageName() {
		return pageName;
	}

	public String getContent() {
		return content;
	}

	/** The page's own base; null means the request URL. */
	public URL getBaseUrl() {
		return null;
	}

	public URL getUrl() {
		return url;
	}

	@Override
	public void onRequestFinished(WebImageRequest response) {
		content = StringUtils.decodeString(response.getData(), "");
		deliver(true);
	}

	@Override
	public void onRequestFailed(WebImageRequest response, int errorCode) {
		deliver(false);
	}

	private void deliver(final boolean ok) {
		DensityUtils.runOnUiThread(new Runnable() {
			public void run() {
				// The field is read once because cancel() may clear it between the check and the
				// call.
				ConnectionCallback cb = callback;
				if (cb == null)
					return;
				if (ok)
					cb.onRequestFinished(PageRequest.this);
				else
					cb.onRequestFailed(PageRequest.this);
			}
		});
	}
}
