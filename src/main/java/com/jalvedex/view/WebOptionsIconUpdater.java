/*
 * UI-thread task that stores a finished icon download in WebOptionsDialog. It decodes the
 * request's bytes into the slot whose pending request matches, then refreshes the list.
 */
package com.jalvedex.view;

import android.graphics.drawable.Drawable;

import com.melronia.ggnes.IoUtils;
import com.jalvedex.web.WebImageRequest;

import java.io.ByteArrayInputStream;

class WebOptionsIconUpdater implements Runnable {
    final WebOptionsDialog owner;
    final WebImageRequest request;

    WebOptionsIconUpdater(WebOptionsDialog owner, WebImageRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override // java.lang.Runnable
    public void run() {
        int index = this.owner.requests.indexOf(this.request);
        // -1 means the request was already handled or releaseRequests cleared the lists, so the
        // data is dropped.
        if (index != -1) {
            // The slot is cleared first, so a second run for the same request finds nothing.
            this.owner.requests.set(index, null);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.request.getData());
            try {
                Drawable icon = Drawable.createFromStream(byteArrayInputStream, "icon");
                this.owner.icons.set(index, icon);
                this.owner.adapter.notifyDataSetChanged();
            } finally {
                // The stream is closed even when decoding throws.
                IoUtils.closeQuietly(byteArrayInputStream);
            }
        }
    }
}
