package com.jalvedex.analytics;

import com.jalvedex.base.PapayaConfig;

/**
 * Records the start of a session of the host app.
 */
public class Tracker {
	public static void start() {
		// The label is the host app's package name and the value is always 1.
		AnalyticsTracker.trackEvent("client_session", "start", PapayaConfig.packageName, 1);
	}
}
