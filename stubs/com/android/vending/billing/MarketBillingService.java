package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.melronia.ggnes.billing.MarketBillingStub;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Android Market In-app Billing (v1) service, in process. The app binds it with the
 * action com.android.vending.billing.MarketBillingService.BIND; the start code and the tests hand this
 * binder to that binding. Like Market it answers each request with a reply bundle and tells the
 * outcome by broadcasts to the requesting package (RESPONSE_CODE, IN_APP_NOTIFY, PURCHASE_STATE_CHANGED).
 * Nothing is purchased: a checkout ends canceled by the user, unless a test called setPurchased for
 * that item. The purchase data is unsigned; the SDK server decides on it.
 */
public class MarketBillingService extends MarketBillingStub {
	private static final HashSet<String> purchased = new HashSet<String>();
	private final Context context;
	/** Notification IDs sent and not yet confirmed, with their item. */
	private final HashMap<String, String> notifications = new HashMap<String, String>();
	private long lastRequestId;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	/** For tests only: the checkout of this item then succeeds. */
	public static synchronized void setPurchased(String itemId) {
		purchased.add(itemId);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	private static synchronized boolean isPurchased(String itemId) {
		return purchased.contains(itemId);
	}

	@Override
	public synchronized Bundle sendRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		long requestId = ++lastRequestId;
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			// Market's intent opens its checkout screen. This one is a broadcast that nothing
			// answers, and the outcome is sent at once.
			reply.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(context, 0,
					new Intent("com.android.vending.billing.CHECKOUT"), PendingIntent.FLAG_IMMUTABLE));
			boolean bought = isPurchased(itemId);
			// RESULT_OK (0) or RESULT_USER_CANCELED (1)
			send(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
					.putExtra("request_id", requestId).putExtra("response_code", bought ? 0 : 1));
			if (bought) {
				String notificationId = "notify." + requestId;
				notifications.put(notificationId, itemId);
				send(packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY")
						.putExtra("notification_id", notificationId));
			}
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			try {
				JSONArray orders = new JSONArray();
				for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
					String itemId = notifications.get(notificationId);
					if (itemId != null) {
						orders.put(new JSONObject().put("notificationId", notificationId)
								.put("orderId", "order." + notificationId).put("packageName", packageName)
								.put("productId", itemId).put("purchaseTime", System.currentTimeMillis())
								.put("purchaseState", 0));
					}
				}
				String signedData = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", orders).toString();
				// Market adds a signature extra, inapp_signature. None is sent here.
				send(packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
						.putExtra("inapp_signed_data", signedData));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			for (String notificationId : request.getStringArray("NOTIFY_IDS")) {
				notifications.remove(notificationId);
			}
		}
		return reply;
	}

	private void send(String packageName, Intent intent) {
		context.sendBroadcast(intent.setPackage(packageName));
	}
}
