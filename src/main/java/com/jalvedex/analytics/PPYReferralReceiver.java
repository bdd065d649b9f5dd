package com.jalvedex.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * Keeps the install referrer ("utm_source=...&utm_medium=...") that the store broadcasts with
 * com.android.vending.INSTALL_REFERRER, and reports it once to analytics.
 */
public class PPYReferralReceiver extends BroadcastReceiver {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("ppy_referral", 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			// commit() writes synchronously, so init() below reads the new referrer.
			prefs(context).edit().putString("referrer", referrer).commit();
			init(context);
		}
	}

	public static void init(Context context) {
		String referrer = getReferrer(context);
		// The "reported" flag sends the install event once, even if the broadcast comes again or
		// init() runs on every start.
		if (referrer != null && !prefs(context).getBoolean("reported", false)) {
			AnalyticsTracker.trackEvent("client_referral", "install", referrer, 1);
			prefs(context).edit().putBoolean("reported", true).commit();
		}
	}

	public static String getReferrer(Context context) {
		return prefs(context).getString("referrer", null);
	}

	public static JSONObject getReferrals(Context context) throws JSONException {
		JSONObject params = new JSONObject();
		String referrer = getReferrer(context);
		if (referrer != null) {
			// For example, "utm_source=a%20b&utm_medium=cpc" gives {"utm_source":"a
			// b","utm_medium":"cpc"}. A later duplicate key replaces the earlier one.
			for (String pair : referrer.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs without '=' are skipped, and so are pairs with an empty name such as "=x".
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq)),
							URLDecoder.decode(pair.substring(eq + 1)));
				}
			}
		}
		return params;
	}

	public static String getReferralValue(Context context, String key, String defValue)
			throws JSONException {
		// defValue is returned when the referrer lacks the key or no referrer was stored.
		return getReferrals(context).optString(key, defValue);
	}
}
