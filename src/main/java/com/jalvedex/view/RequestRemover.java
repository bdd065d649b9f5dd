/*
 * Clears a request's slot in the WebOptionsDialog's request list, leaving list positions
 * unchanged; a request not in the list is ignored.
 */
package com.jalvedex.view;

import com.jalvedex.web.WebImageRequest;

class RequestRemover implements Runnable {
	final WebOptionsDialog owner;
	final WebImageRequest request;

	RequestRemover(WebOptionsDialog owner, WebImageRequest request) {
		this.owner = owner;
		this.request = request;
	}

	public void run() {
		int index = owner.requests.indexOf(request);
		if (index != -1)
			owner.requests.set(index, null);
	}
}
