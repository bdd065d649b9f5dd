package com.jalvedex.web;

/**
 * Result of a WebImageRequest; called on the request's worker thread.
 */
public interface WebCallback {
	/**
	 * Neither method is called once the request is cancelled. After start(true) they run on the
	 * request's own thread, not the UI thread.
	 */
	void onRequestFinished(WebImageRequest request);

	void onRequestFailed(WebImageRequest request, int errorCode);
}
