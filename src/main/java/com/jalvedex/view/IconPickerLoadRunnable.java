/*
 * Handles a finished icon load. It finds the request's slot, clears it, decodes the downloaded
 * bytes into a drawable at the same index and refreshes the grid. A request no longer in the list
 * is ignored, and the stream is closed even if decoding throws.
 */
package com.jalvedex.view;

import android.graphics.drawable.Drawable;

import com.melronia.ggnes.IoUtils;
import com.jalvedex.web.WebImageRequest;

import java.io.ByteArrayInputStream;

class IconPickerLoadRunnable implements Runnable {
	final IconPickerDialog owner;
	final WebImageRequest request;

	IconPickerLoadRunnable(IconPickerDialog owner, WebImageRequest request) {
		this.owner = owner;
		this.request = request;
	}

	public void run() {
		int index;
		if ((index = owner.requests.indexOf(request)) != -1) {
			owner.requests.set(index, null);
			ByteArrayInputStream stream = new ByteArrayInputStream(request.getData());
			try {
				Drawable d = Drawable.createFromStream(stream, "icon");
				owner.drawables.set(index, d);
				owner.adapter.notifyDataSetChanged();
			} finally {
				IoUtils.closeQuietly(stream);
			}
		}
	}
}
