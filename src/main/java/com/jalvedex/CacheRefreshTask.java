package com.jalvedex;

import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.FileUtils;

import java.io.File;

/**
 * Runs on its own thread: empties the disk cache, reopens the caches and the page database, then
 * closes the style 7 overlay.
 */
final class CacheRefreshTask implements Runnable {
	private final CacheManager manager;

	CacheRefreshTask(CacheManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// The manager is stopped before its cache directory is emptied, and is set up again only
		// after the files are gone.
		manager.onStop();
		File[] files = CacheManager.getDiskCache().getCacheDir().listFiles();
		// listFiles() returns null when the directory is missing or cannot be read; nothing is
		// deleted then.
		if (files != null) {
			for (File file : files) {
				FileUtils.delete(file);
			}
		}
		manager.setup(PapayaApp.getApplication());
		// The page cache is reset before its database is opened again.
		WebPageCache.getInstance().reset();
		WebPageCache.getInstance().openPageDb(PapayaApp.getApplication());
		AppBridge.dismissOverlay(7);
	}
}
