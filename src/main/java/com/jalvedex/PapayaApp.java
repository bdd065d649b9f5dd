/*
 * Holds the app-wide singletons in static fields and runs startup once. init runs six stages in a
 * fixed order: utils, core objects, caches, services, third-party libraries, and finally
 * post-init, which connects the social service after everything else exists. The resource getters
 * never throw; on failure they return an empty string, a red drawable or a 1x1 bitmap. shutdown
 * clears the initialized flag and posts ShutdownTask to the UI thread for teardown.
 */
package com.jalvedex;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.analytics.AnalyticsLifecycle;
import com.jalvedex.analytics.PPYReferralReceiver;
import com.jalvedex.analytics.Tracker;
import com.jalvedex.base.AppConstants;
import com.jalvedex.base.ChatManager;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.base.TabBadgeValues;
import com.jalvedex.facebook.FacebookManager;
import com.jalvedex.payment3.PaymentHooks;
import com.jalvedex.service.ServiceLoader;
import com.jalvedex.social.internal.LoginManager;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.startup.AppInitializer;
import com.jalvedex.startup.ContextHooks;
import com.jalvedex.storage.DatabaseManager;
import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.BitmapCache;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.Sequencer;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebManager;

public class PapayaApp {
	/**
	 * Set only after every stage succeeds, so an exception during init leaves it false and the
	 * next call reruns all stages.
	 */
	private static boolean initialized = false;
	
	/**
	 * Null until initCore runs; notifySocialService ignores commands until then.
	 */
	public static com.jalvedex.social.internal.ConnectionManager socialService = null;
	public static final Sequencer sequencer = new Sequencer();
	/**
	 * Returned by getDrawable on failure; getDrawableByName tests for it by identity to detect a
	 * failed lookup.
	 */
	private static final ColorDrawable errorDrawable = new ColorDrawable(Color.RED);
	/**
	 * Stands in for any resource that cannot be decoded. It is also cached, so a failing name is
	 * not decoded again.
	 */
	private static final Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private static final BitmapCache bitmapCache = new BitmapCache();
	private static Application application;

	static WebManager webManager;
	static ChatManager rmsStore;
	private static TabBadgeValues tabBadges;
	
	public static String getString(int resId) {
		String value;
		try {
			value = application.getResources().getString(resId);
		} catch (Exception e) {
			Logger.error(e, "Failed to find string " + resId);
			// A null application also ends here, through the caught exception, so calls made
			// before init give "" rather than a crash.
			value = "";
		}
		return value;
	}	
	
	public static String getStringByName(String name) {
		String value = getString(ResourceHelper.getStringId(name));
		// An empty result is logged for every name except "plural".
		if (StringUtils.isEmpty(value) && !("plural".equals(name))) {
			Logger.error("Failed to get string: " + name);
		}
		return value;
	}	
	
	public static void notifySocialService(int command, Object... args) {
		if (socialService != null) {
			socialService.sendCommand(command, args);
		}
	}
	
	public static void init(Context context) {
		// Stores the application context, never an activity; the cast below assumes it is an
		// Application.
		context = context.getApplicationContext();
		if (!initialized) {
			long t0 = System.currentTimeMillis();
			long t = 0;
			application = (Application)context;
	
			AppConstants.init(context);
			
			// Stage timings are taken only with debug logging on; the total time since t0 is
			// always logged.
			if (Logger.debugEnabled) {
				t = System.currentTimeMillis();
			}
			initUtils();
			if (Logger.debugEnabled) {
				Logger.debug("time, initializeUtils, " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}
			initCore();
			if (Logger.debugEnabled) {
				Logger.debug("time, initializePOTP, " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}
			initCaches();
			if (Logger.debugEnabled) {
				Logger.debug("time, initializeCaches, " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();				
			}			
			initServices();
			if (Logger.debugEnabled) {
				Logger.debug("time, initializeServices, " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}
			init3rdParty();
			if (Logger.debugEnabled) {
				Logger.debug("time, initialize3rd, " + (System.currentTimeMillis() - t));
				t = System.currentTimeMillis();
			}			
			postInitialize();
			if (Logger.debugEnabled) {
				Logger.debug("time, postInitialize, " + (System.currentTimeMillis() - t));
			}
			Logger.info("initialization time: %dms", System.currentTimeMillis() - t0);
			if (AppConstants.debug) {
				DensityUtils.showToast(StringUtils.format("DEV BUILD\n%s\nversion: %d\nWEB_DEBUG: %b\nLOCAL_DB: %b\nDefault webview reusable: %b", AppConstants.host, SocialSettings.apiVersion, 
								             AppConstants.debugEnabled, AppConstants.productionMode, true), 
							Toast.LENGTH_LONG);				
			}
			else {
				Logger.info("version: %d, source %s, lang %s", SocialSettings.apiVersion, AppConstants.source, AppConstants.language);
			}
			// Set last, after every stage has finished.
			initialized = true;
		}
	}
	
	public static boolean isInitialized() {
		return initialized;
	}
	
	public static Application getApplication() {
		return application;
	}
	
	public static Drawable getDrawableByName(String name) {
		Drawable drawable = getDrawable(ResourceHelper.getDrawableId(name));
		if (drawable == errorDrawable) {
			Logger.error("Failed to get drawable: " + name);
		}
		return drawable;
	}
	
	public static Drawable getDrawable(int resId) {
		try {
			if (application != null) {
				// A null application returns the error drawable without logging anything.
				return application.getResources().getDrawable(resId);
			}
		} catch (Exception e) {
			Logger.error(e, "Failed to get drawable " + resId);
		}
		return errorDrawable;
	}
	
	public static ChatManager getRmsStore() {
		return rmsStore;
	}
	
	public static BitmapDrawable getBitmapDrawable(String name) {
		Bitmap bitmap = bitmapCache.get(name);
		if (bitmap == null) {
			bitmap = decodeBitmap(ResourceHelper.getDrawableId(name));
			// The result is cached even when it is the placeholder.
			bitmapCache.put(name, bitmap);
		}
		if (bitmap == emptyBitmap) {
			Logger.error("Can't decode bitmap from resource: " + name);
		}
		// Each call returns a new drawable around the shared cached bitmap.
		return new BitmapDrawable(bitmap);
	}
	
	private static Bitmap decodeBitmap(int resourceId) {
		try {
			// decodeResource gives null for data it cannot decode, and that case also falls
			// through to the placeholder.
			Bitmap bitmap = application != null ? BitmapFactory.decodeResource(application.getResources(), resourceId) : null;
			if (bitmap != null)
				return bitmap;
		} catch (Exception e) {
			Logger.error(e, "Failde to getBitmap: " + resourceId);
		}		
		return emptyBitmap;
	}
	
	public static LoginManager socialHub;
	
	public static WebManager getWebManager() {
		return webManager;
	}		
	
	public static TabBadgeValues getTabBadges() {
		return tabBadges;
	}
	
	public static void shutdown() {
		// Cleared first, so isInitialized is false from here on and a later init runs all stages
		// again.
		initialized = false;
		// Overlays are dismissed on the calling thread; the rest of the teardown is posted to the
		// UI thread.
		AppBridge.dismissAllOverlays();
		DensityUtils.runOnUiThread(new ShutdownTask());
	}
	
	
	private static void initUtils() {
		DeviceInfo.init(application);
		DensityUtils.init();
	}
	
	private static void initCore() {
		try {
			// The connection manager is built first; the chat store is built and initialized
			// before the web manager and badge values exist.
			socialService = new com.jalvedex.social.internal.ConnectionManager();
			rmsStore = new ChatManager();
			rmsStore.init();
			webManager = new WebManager();
			tabBadges = new TabBadgeValues();
		}
		catch (Exception e) {
			Logger.error("Failed to start POTP thread: " + e);
			// Any failure here aborts init, and initialized stays false.
			throw new RuntimeException(e);
		}
	}
	
	private static void initCaches() {
		CacheManager.init(application);
		WebPageCache.getInstance().openPageDb(application);
		DatabaseManager.getInstance().initialize(application);
		socialHub = new LoginManager();				
	}
	
	private static void initServices() {
		SoundHelper.initialize(application);
		PPYReferralReceiver.init(application);
		ServiceLoader.init(application);
	}
	
	private static void init3rdParty() {
		AnalyticsLifecycle.init(application);
		AnalyticsTracker.init(application);
		PaymentHooks.attachContext(application);
		ContextHooks.onAttach(application);
		AppInitializer.initialize(application);
		FacebookManager.init(application);
		Tracker.start();
	}
	
	private static void postInitialize() {
		WebPageCache.getInstance().requestUpdate();
		DeviceInfo.postInit(application);
		// Connecting is the last step, after the caches, services and third-party setup are ready.
		socialService.connect();
	}
}
