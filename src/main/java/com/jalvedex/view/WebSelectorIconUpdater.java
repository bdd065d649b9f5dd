/*
 * Finds the request's index in the owner's requests list and clears that slot. It then decodes the
 * downloaded bytes into the matching icons slot and refreshes the adapter.
 */
package com.jalvedex.view;

import android.graphics.drawable.Drawable;

import com.melronia.ggnes.IoUtils;
import com.jalvedex.web.WebImageRequest;

import java.io.ByteArrayInputStream;

/**
 * UI-thread task that installs a downloaded icon in WebOptionsDialog.
 */
class WebSelectorIconUpdater implements Runnable {
    final WebOptionsDialog owner;
    final WebImageRequest request;

    WebSelectorIconUpdater(WebOptionsDialog owner, WebImageRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override // java.lang.Runnable
    public void run() {
        int index = this.owner.requests.indexOf(this.request);
        // No match means the request was already handled or released, so its data is ignored.
        if (index != -1) {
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
