package com.jalvedex.social;

import android.app.Application;

import com.jalvedex.PapayaApp;
import com.jalvedex.location.LocationHelper;
import com.jalvedex.social.internal.SettingsHolder;

/**
 * The host app's entry to the SDK: it stores the settings and starts the SDK.
 */
public class SocialHelper {
	private SocialHelper() {
	}

	/**
	 * Called once from the host's Application.onCreate.
	 */
	public static void initialize(Application application, HostConfig config) {
		SettingsHolder.getInstance().setSettings(config);
		LocationHelper.getInstance().applyConfig(config);
		PapayaApp.init(application);
	}

	/**
	 * Starts the SDK again if it was shut down since.
	 */
	public static void initialize() {
		// Does nothing while the SDK is running, so it is cheap to call before every opening.
		if (!PapayaApp.isInitialized()) {
			// Reuses the Application stored by the first initialize(application, config), so that
			// call must have happened already.
			PapayaApp.init(PapayaApp.getApplication());
		}
	}

	/**
	 * Called before the SDK pages are opened; counts the openings.
	 */
	public static void open() {
		initialize();
		SettingsHolder.getInstance().openCount++;
	}
}
