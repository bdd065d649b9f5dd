package com.jalvedex.web;

/**
 * Result of a page fetch (PageRequest).
 */
public interface ConnectionCallback {
	void onRequestFinished(PageRequest request);

	/**
	 * The same request object comes back in either outcome.
	 */
	void onRequestFailed(PageRequest request);
}
