/*
 * Handles a failed icon load by clearing that request's slot and refreshing the grid, so the
 * spinner gives way to an empty button. A request no longer in the list is ignored.
 */
package com.jalvedex.view;

import com.jalvedex.web.WebImageRequest;

class IconPickerFailRunnable implements Runnable {
	final IconPickerDialog owner;
	final WebImageRequest request;

	IconPickerFailRunnable(IconPickerDialog owner, WebImageRequest request) {
		this.owner = owner;
		this.request = request;
	}

	public void run() {
		int index;
		if ((index = owner.requests.indexOf(request)) != -1) {
			owner.requests.set(index, null);
			owner.adapter.notifyDataSetChanged();
		}
	}
}
