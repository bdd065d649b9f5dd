package com.melronia.ggnes.session;

import android.content.Context;

/**
 * Stand-in for the old Facebook sign-in SDK's session store: keeps the access token in the
 * "facebook-session" preferences.
 */
public class SessionStore {
	private static final String NAME = "facebook-session";

	public static void save(SessionClient session, Context context) {
		// Unlike the SDK's store, no expiry is saved.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString("access_token", session.getAccessToken()).commit();
	}

	public static void restore(SessionClient session, Context context) {
		session.setAccessToken(context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString("access_token", null));
	}

	public static void clear(Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
