package com.jalvedex.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jalvedex.PapayaApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The installed apps, by package name or by label, for the pages.
 */
public class AppManager {
	public static boolean supported = true;

	private static PackageManager packageManager() {
		return PapayaApp.getApplication().getPackageManager();
	}

	public static String getAppName(String packageName) throws PackageManager.NameNotFoundException {
		// Throws NameNotFoundException when no package of that name is installed.
		return packageManager().getApplicationLabel(packageManager().getApplicationInfo(packageName, 0)).toString();
	}

	public static boolean isInstalledByName(String appName) {
		return findPackage(appName) != null;
	}

	/** The launch intent of the app with this label, or null. */
	public static Intent getLaunchIntent(String appName) {
		String packageName = findPackage(appName);
		// Also null when the app has no launcher activity.
		return packageName == null ? null : packageManager().getLaunchIntentForPackage(packageName);
	}

	/** [{"package": ..., "name": ...}, ...] for every installed app. */
	public static JSONArray listApps() throws JSONException {
		JSONArray apps = new JSONArray();
		for (ApplicationInfo info : packageManager().getInstalledApplications(0)) {
			apps.put(new JSONObject().put("package", info.packageName).put("name", packageManager().getApplicationLabel(info)));
		}
		return apps;
	}

	/**
	 * Compares the visible label exactly, not the package name. When labels repeat, the first app
	 * listed wins. Each call walks every installed app.
	 */
	private static String findPackage(String appName) {
		for (ApplicationInfo info : packageManager().getInstalledApplications(0)) {
			if (packageManager().getApplicationLabel(info).toString().equals(appName)) {
				return info.packageName;
			}
		}
		return null;
	}
}
