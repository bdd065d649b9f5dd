/*
 * Keeps a disk cache and a memory cache in static fields and returns them through static getters.
 * init creates an instance, by reflection on a class name or else directly, and setup fills both
 * fields. stopCache and refreshCache call through that instance, so init must run first.
 */
package com.jalvedex;

import android.content.Context;

import com.jalvedex.base.TabBadgeCounter;
import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebImageLoader;

public class CacheManager {
	protected static WebImageLoader diskCache;
	protected static TabBadgeCounter memoryCache;
	protected static CacheManager instance = null;
	
	public CacheManager() {
	}
	
	public static void init(Context context) {
		// Either branch leaves instance set before setup runs.
		if (StringUtils.classExists("com.jalvedex.CacheManager")) {
			instance = (CacheManager)StringUtils.newInstance("com.jalvedex.CacheManager");
		} else {
			instance = new CacheManager();
		}
		instance.setup(context);
	}
	
	public static void stopCache() {
		// Throws a NullPointerException if init has not run, because instance is still null.
		instance.onStop();
	}

	public static void refreshCache() {
		instance.refreshInBackground();
	}

	public static WebImageLoader getDiskCache() {
		return diskCache;
	}
	
	public static TabBadgeCounter getMemoryCache() {
		return memoryCache;
	}
	
	protected void onStop() {
		if (diskCache != null) {
			diskCache.close();
		}
		if (memoryCache != null) {
			memoryCache.reset();
		}
	}
	
	protected void setup(Context context) {
		// The region setting decides which disk cache name is opened, so China and other regions
		// keep separate caches.
		String cacheName = SettingsHolder.getInstance().getSettings().getRegion() == Region.CHINA ? "social_cn_cache" : "social_cache";
		diskCache = new WebImageLoader(cacheName, context);
		diskCache.open();
		memoryCache = new TabBadgeCounter();
	}
	
	protected void refreshInBackground() {
		// Style 7 opens the overlay with key 4 before the refresh thread starts.
		AppBridge.showOverlayDialog(7);
		new Thread(new CacheRefreshTask(this)).start();
	}
}
