/*
 * Static wrapper around one SessionClient: init creates it, restores any saved session and builds
 * the SessionLoader used for logout, and it must run before login or logout can do anything. login
 * either reports the saved token at once or starts authorization, whose outcome
 * FacebookLoginListener routes back through the notify methods to the single
 * FacebookLoginCallback. The query methods return false or null before init or when the client
 * throws.
 */
package com.jalvedex.facebook;

import android.app.Activity;
import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;
import com.jalvedex.view.registration.FacebookLoginCallback;
import com.melronia.ggnes.session.SessionClient;
import com.melronia.ggnes.session.SessionLoader;
import com.melronia.ggnes.session.SessionStore;

public class FacebookManager {
	static SessionClient facebook;
	private static SessionLoader asyncRunner;

	private static FacebookLoginCallback callback;

	private FacebookManager() {
	}

	public static void init(Context context) {
		facebook = new SessionClient("YOUR_FACEBOOK_APP_ID");
		SessionStore.restore(facebook, context);
		asyncRunner = new SessionLoader(facebook);
	}

	public static void login(Activity activity) {
		try {
			// A null activity, or a call before init, returns silently without notifying the
			// callback.
			if (activity == null || facebook == null) {
				return;
			}
			if (facebook.isSessionValid()) {
				Logger.error("Facebook had logined already");
				// An already valid session reports success right away with its stored token.
				FacebookManager.notifyLoginResult(facebook.getAccessToken());
			} else {
				// Authorization is requested with no extra permissions.
				String[] myPermissions = {};
				facebook.authorize(activity, myPermissions, new FacebookLoginListener());
			}
		} catch (Exception e) {
			Logger.error(e, "Failed in FacebookWrapper.login");
		}
	}

	public static void logout() {
		try {
			// Before init facebook is null; the resulting exception is logged and the saved
			// session is still cleared below.
			if (facebook.isSessionValid()) {
				asyncRunner.logout(PapayaApp.getApplication(), new SilentFacebookListener());
			}
		} catch (Exception e) {
		  Logger.error(e, "Failed in fb logout");
		}

		// A separate try, so the stored session is cleared even when the logout request fails.
		try {
			SessionStore.clear(PapayaApp.getApplication());
		} catch (Exception e) {
		  Logger.error(e, "Failed to clear sessionstore");
		}
	}

	static void notifyLoginResult(String accessToken) {
		// Notifications with no callback set are dropped.
		if (callback != null) {
			callback.onLoginSuccess(accessToken);
		}
	}

	public static void setCallback(FacebookLoginCallback callback) {
		// Only one callback is held; a new one replaces the previous, and null turns notifications
		// off.
		FacebookManager.callback = callback;
	}

	static void notifyLoginFailed() {
		if (callback != null) {
			callback.onLoginFailed();
		}
	}

	static void notifyLoginCancelled() {
		if (callback != null) {
			callback.onLoginCancelled();
		}
	}

	public static boolean hasCallback() {
		return callback != null;
	}

	public static boolean isSessionValid() {
		try {
			return facebook != null && facebook.isSessionValid();
		} catch (Exception e) {
		  Logger.error(e, "Failed in isSessionValid");
			return false;
		}
	}

	public static String getAccessToken() {
		try {
			return facebook != null ? facebook.getAccessToken() : null;
		} catch (Exception e) {
		  Logger.error(e, "Failed in getAccessToken");
			return null;
		}
	}

	public static String getAppId() {
		try {
			return facebook != null ? facebook.getAppId() : null;
		} catch (Exception e) {
		  Logger.error(e, "Failed in getAppId");
			return null;
		}
	}
}
