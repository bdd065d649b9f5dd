/*
 * UI-thread task run after a failed icon download. It empties the request's slot in
 * WebOptionsDialog's requests, and the option keeps no icon.
 */
package com.jalvedex.view;

import com.jalvedex.web.WebImageRequest;

class WebSelectorIconClearer implements Runnable {
    final WebOptionsDialog owner;
    final WebImageRequest request;

    WebSelectorIconClearer(WebOptionsDialog owner, WebImageRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override // java.lang.Runnable
    public void run() {
        int index = this.owner.requests.indexOf(this.request);
        if (index != -1) {
            this.owner.requests.set(index, null);
        }
    }
}
