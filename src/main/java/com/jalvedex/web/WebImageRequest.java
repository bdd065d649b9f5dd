package com.jalvedex.web;

import android.net.Uri;

import com.jalvedex.CacheManager;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Resettable;
import com.melronia.ggnes.IoUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's HTTP request. A GET sends requestUrl as it is; a POST sends requestUrl's query (plus
 * the added params) as a form body. The reply bytes go to the callback on the thread that ran the
 * request. A cacheable GET stores its reply in the disk cache under its URL; a secure request
 * (credentials) is never cached.
 */
public class WebImageRequest implements Resettable {
	/**
	 * Timeouts are in milliseconds: 15 s to connect and 15 s to read.
	 */
	public int connectTimeout = 15000;
	public int readTimeout = 15000;
	protected URL requestUrl;
	protected boolean post;
	protected boolean secure;
	private boolean cacheable = true;
	/**
	 * A LinkedHashMap keeps params in the order they were added, so the form lists them that way.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();
	private WebCallback callback;
	private volatile boolean cancelled;
	private byte[] data;

	public WebImageRequest() {
	}

	public WebImageRequest(URL url, boolean post) {
		this.requestUrl = url;
		this.post = post;
	}

	/** The reply text of the login and registration calls, which the server sends Base64 encoded. */
	public static String decodeResponse(String response) {
		return response == null ? null : Codec.decode(response);
	}

	public URL getUrl() {
		return requestUrl;
	}

	public void setCallback(WebCallback callback) {
		this.callback = callback;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public byte[] getData() {
		return data;
	}

	/** Runs the request on a background thread (async) or on the calling thread. */
	public void start(boolean async) {
		// Cleared so a request cancelled earlier can be run again.
		cancelled = false;
		if (async) {
			new Thread(new Runnable() {
				public void run() {
					execute();
				}
			}, "papaya-request").start();
		} else {
			execute();
		}
	}

	/** A cancelled request reports nothing. */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void reset() {
		cancel();
		data = null;
	}

	protected void execute() {
		int code = -1;
		// Cleared first so a failed rerun never reports the last run's bytes.
		data = null;
		HttpURLConnection conn = null;
		try {
			String query = requestUrl.getQuery();
			// The query and the params form one list. Query "a=1" plus param b = "x y" gives
			// "a=1&b=x%20y".
			StringBuilder form = new StringBuilder(query == null ? "" : query);
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0)
					form.append('&');
				form.append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue()));
			}
			URL url = requestUrl;
			if (post) {
				// A POST drops the query from the URL; it travels in the body instead.
				url = new URL(requestUrl.getProtocol(), requestUrl.getHost(), requestUrl.getPort(), requestUrl.getPath());
			} else if (form.length() > 0) {
				// A GET is rebuilt with the merged query. Port -1 keeps the protocol's default,
				// and any fragment is dropped.
				url = new URL(requestUrl.getProtocol(), requestUrl.getHost(), requestUrl.getPort(), requestUrl.getPath() + "?" + form);
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			code = conn.getResponseCode();
			// Only 200 counts. Any other code, even another 2xx, is reported as a failure with
			// that code.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				byte[] bytes = IoUtils.readStream(in);
				IoUtils.closeQuietly(in);
				data = bytes;
				// The cache key is requestUrl's text, which does not include the added params.
				if (cacheable && !secure && !post && CacheManager.getDiskCache() != null)
					CacheManager.getDiskCache().put(requestUrl.toString(), bytes);
			}
		} catch (Exception e) {
			Logger.warn(e, "request failed %s", requestUrl);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// The callback is read once, so the null check and the call use the same one.
		WebCallback cb = callback;
		// A cancelled run still does the network work and the caching; only the report is dropped.
		if (cancelled || cb == null)
			return;
		if (data != null)
			cb.onRequestFinished(this);
		else
			cb.onRequestFailed(this, code);
	}
}
