package com.jalvedex.checkin.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.PapayaConfig;
import com.jalvedex.checkin.ad.AdInfo;
import com.jalvedex.checkin.dispatch.EventDispatcher;

import java.util.Arrays;

/**
 * Persistent queue of check-in and ad events. EventDispatcher uploads them to logUrl and deletes
 * each one the server acknowledges.
 */
public class CheckinEventStore {
	public static String logUrl;
	private static CheckinEventStore instance;
	private SQLiteDatabase db;

	private CheckinEventStore() {
		db = PapayaApp.getApplication().openOrCreateDatabase("ppy_checkin_events.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT, data TEXT, time INTEGER)");
	}

	public static synchronized CheckinEventStore getInstance() {
		if (instance == null) {
			logUrl = PapayaConfig.baseUrl + "games/json_cg_checkin_log";
			instance = new CheckinEventStore();
			EventDispatcher.getInstance().start(60, PapayaApp.getApplication(), instance);
		}
		return instance;
	}

	public synchronized void addEvent(String type, String data) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("data", data);
		values.put("time", System.currentTimeMillis());
		db.insert("events", null, values);
	}

	public void logMarketOpen(String[] packages, String chosen, String term) {
		addEvent("market_open", chosen + "|" + term + "|" + Arrays.toString(packages));
	}

	public void logLoginUserBannerShow(String pkg) {
		addEvent("login_user_popup_show", pkg);
	}

	public void logUnloginUserBannerShow(String user) {
		addEvent("unlogin_user_popup_show", user);
	}

	public void logConnectionError(String pkg) {
		addEvent("connection_error", pkg);
	}

	public void logClickCloseForever(String user) {
		addEvent("click_close_forever", user);
	}

	public void logClickClose(String user) {
		addEvent("click_close", user);
	}

	public void logBannerShow(String pkg) {
		addEvent("banner_show", pkg);
	}

	public void logAppLaunch(String pkg) {
		addEvent("app_launch", pkg);
	}

	public void logAdEventFromAd(String event, AdInfo ad) {
		logAdEvent(event, ad.getAdId(), ad.getType(), ad.getUrl(), ad.getImage());
	}

	public void logAdEvent(String event, int adId, int position, String url, String img) {
		addEvent(event, adId + "|" + position + "|" + url + "|" + img);
	}

	public synchronized void deleteEvent(CheckinEvent event) {
		db.delete("events", "id=?", new String[] { String.valueOf(event.id) });
	}

	public synchronized CheckinEvent[] pickEvents(int max) {
		Cursor c = db.query("events", new String[] { "id", "type", "data", "time" }, null, null,
				null, null, "id", String.valueOf(max));
		CheckinEvent[] events = new CheckinEvent[c.getCount()];
		String source = PapayaApp.getApplication().getPackageName();
		for (int i = 0; c.moveToNext(); i++) {
			events[i] = new CheckinEvent(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3),
					source);
		}
		c.close();
		return events;
	}
}
