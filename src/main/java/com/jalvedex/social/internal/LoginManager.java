package com.jalvedex.social.internal;

import com.jalvedex.PapayaApp;
import com.jalvedex.billing.BillingFactory;
import com.jalvedex.social.internal.request.DeviceLoginRequest;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import org.json.JSONObject;

/**
 * Logs the device in to the social server until a session is ready, then starts the socket login.
 * A failed attempt is retried after 30 seconds.
 */
public class LoginManager implements WebCallback {
	private WebImageRequest request;
	private long nextAttempt = 0;

	/**
	 * Called on every pass of the socket thread.
	 */
	public synchronized void update() {
		// At most one request is in flight. None starts once the session is ready, or before the
		// 30-second wait after a failure ends.
		if (request == null && !SocialSession.getInstance().isReady() && System.currentTimeMillis() >= nextAttempt) {
			request = new DeviceLoginRequest();
			request.setCallback(this);
			request.start(true);
		}
	}

	@Override
	public synchronized void onRequestFinished(WebImageRequest response) {
		// Cleared first, so the next update pass may start a new attempt whatever the reply holds.
		request = null;
		JSONObject reply = Codec.parseJson(WebImageRequest.decodeResponse(StringUtils.decodeString(response.getData(), "")));
		if (Codec.getInt(reply, "status", 0) == 1) {
			SocialSession.getInstance().update(reply);
			// Billing, the login listeners and the store login run in this order, and only after
			// the session holds the reply's fields.
			BillingFactory.getInstance().onBillingStart(SocialSession.getInstance().getAppId());
			SettingsHolder.getInstance().notifyLogin();
			PapayaApp.getRmsStore().sendLogin();
		} else {
			Logger.warn("Device login refused: " + Codec.getString(reply, "error"));
			// 30000 ms, so a refused login is tried again 30 seconds later.
			nextAttempt = System.currentTimeMillis() + 30000;
		}
	}

	@Override
	public synchronized void onRequestFailed(WebImageRequest response, int errorCode) {
		request = null;
		nextAttempt = System.currentTimeMillis() + 30000;
	}
}
