/*
 * Runnable that WebPageCache.setStatus(2) posts to the UI thread; it calls WebManager's shared
 * reload.
 */
package com.jalvedex.storage;

import com.jalvedex.web.WebManager;

class ReloadTask implements Runnable {
    final WebPageCache cache;

    ReloadTask(WebPageCache cache) {
        this.cache = cache;
    }

    @Override // java.lang.Runnable
    public void run() {
        WebManager.getInstance().reload();
    }
}
