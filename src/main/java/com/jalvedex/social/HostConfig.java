package com.jalvedex.social;

import android.content.Context;
import android.content.Intent;

import com.jalvedex.PapayaApp;

/**
 * The host app's SDK settings: keys, region, language, the map key and page options. The host
 * subclasses it and passes it to SocialHelper.initialize.
 */
public abstract class HostConfig {
	public abstract String getApiKey();

	public abstract String getApiSecret();

	public abstract Region getRegion();

	/**
	 * "auto" means the language of the ppy_lang resource.
	 */
	public abstract String getLanguage();

	public abstract String getMapApiKey();

	public abstract boolean isLeaderboardVisible();

	public abstract boolean isSkipEnabled();

	/**
	 * A bit mask of the payment channels the pages may offer; all by default.
	 */
	public int getBillingChannels() {
		// All bits are set, so every channel bit tests as enabled.
		return Integer.MAX_VALUE;
	}

	/**
	 * The activity started when the user leaves the SDK pages without a game running; the host's
	 * launcher activity by default.
	 */
	public Class getLaunchActivityClass() {
		Context context = PapayaApp.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		try {
			// Returns null when the launcher class cannot be loaded.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
