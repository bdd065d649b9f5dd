package com.jalvedex.analytics;

import android.app.Activity;
import android.content.Context;

/**
 * Follows the SDK's open activities; when the last one closes, the stored events are uploaded.
 */
public class AnalyticsLifecycle {
	private static int openActivities;

	public static void init(Context context) {
		openActivities = 0;
	}

	public static void onActivityCreated(Activity activity) {
		openActivities++;
	}

	public static void onActivityDestroyed(Activity activity) {
		// The count reaching zero means the last activity closed. Using <= also flushes when a
		// destroy arrives without a matching create.
		if (--openActivities <= 0) {
			flush();
		}
	}

	public static void flush() {
		// The tracker is null until AnalyticsTracker.init(); flushing does nothing then.
		if (AnalyticsTracker.getInstance() != null) {
			AnalyticsTracker.getInstance().dispatch();
		}
	}
}
