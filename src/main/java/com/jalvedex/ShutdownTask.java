/*
 * Tears the app down on the UI thread after PapayaApp.shutdown posts it. Activities are finished
 * first. Then the chat store is destroyed and at once replaced by a new one, so getRmsStore still
 * returns an object afterwards. The connection is closed, caches and singletons are reset, and
 * AppBridge's references are dropped. DensityUtils is reset and released last.
 */
package com.jalvedex;

import com.jalvedex.base.ChatManager;
import com.jalvedex.startup.AppInitializer;
import com.jalvedex.storage.DatabaseManager;
import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.PhotoPicker;
import com.jalvedex.web.WebCommands;
import com.jalvedex.web.WebManager;

final class ShutdownTask implements Runnable {
	@Override
	public void run() {
		AppBridge.finishAllActivities();
		try {
			PapayaApp.rmsStore.destroy();
			PapayaApp.rmsStore = new ChatManager();
		}
		catch (Exception e) {
			// A failure in the store is logged and teardown goes on.
			Logger.error(e, "Failed to saverms");
		}
		PapayaApp.socialService.disconnect();
		CacheManager.stopCache();
		WebManager.getInstance().clear();
		DatabaseManager.getInstance().reset();
		WebPageCache.getInstance().reset();
		Codec.clear();
		StringUtils.clearCache();
		WebCommands.clear();
		PhotoPicker.clear();
		PapayaApp.webManager.clear();
		AppBridge.clearAll();
		AppInitializer.reset();
		DensityUtils.reset();
		DensityUtils.release();
	}
	
}
