package com.jalvedex.checkin;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.jalvedex.PapayaApp;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.PapayaWebContentProvider;

/**
 * Check-in controller. The pages keep the check-in settings in the shared web store: "checkin_url"
 * (the page opened for results, unset while check-in is off), "checkin_user" (login name) and
 * "checkin_secret" (the user's credential sent with each check-in).
 */
public class CheckInUtil {
	private static String currentPackage;
	private static String checkinUrl;
	private static String user;
	private static String secret;

	public static String getUser() {
		return user;
	}

	public static String getCurrentPackage() {
		return currentPackage;
	}

	public static String getCheckinUrl() {
		return checkinUrl;
	}

	public static void loadSettings(Context context) {
		checkinUrl = PapayaWebContentProvider.loadValue("checkin_url");
		user = PapayaWebContentProvider.loadValue("checkin_user");
		secret = PapayaWebContentProvider.loadValue("checkin_secret");
	}

	/**
	 * Makes pkg the app the banner checks in.
	 */
	public static void setCurrentPackage(String pkg) {
		currentPackage = pkg;
	}

	public static void onAppLeft(String pkg) {
		if (!StringUtils.isEmpty(pkg)) {
			CheckinEventStore.getInstance().addEvent("app_leave", pkg);
		}
	}

	/**
	 * Checks in pkg at once, as when the check-in page itself is in front.
	 */
	public static void openCheckin(String pkg) {
		setCurrentPackage(pkg);
		sendCheckIn(pkg, "open_checkin", "", PapayaApp.getApplication(),
				new BannerListener(PapayaApp.getApplication()));
	}

	/**
	 * Logs the event, then sends the check-in request for appId on a worker thread; the outcome
	 * goes to the listener.
	 */
	public static void sendCheckIn(String appId, String action, String data,
			Context context, BannerListener listener) {
		CheckinEventStore.getInstance().addEvent(action, appId + "|" + data);
		if (DeviceInfo.getNetworkType() == 0) {
			listener.sendEmptyMessage(7);
		} else if (StringUtils.isEmpty(secret)) {
			Message msg = listener.obtainMessage(3, user);
			Bundle bundle = new Bundle();
			bundle.putString("url", checkinUrl);
			msg.setData(bundle);
			listener.sendMessage(msg);
		} else {
			new Thread(new CheckInRequestTask(secret, appId, listener, checkinUrl)).start();
		}
	}

	public static void logClientToWeb(String pkg, String log) {
		CheckinEventStore.getInstance().addEvent("client_to_web", pkg + "|" + log);
	}

	public static void openMarket(String searchTerm) {
		new AppStoreChooserDialog(PapayaApp.getApplication(), searchTerm).show();
	}
}
