package com.melronia.ggnes.session;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the old Facebook sign-in SDK's session client. It never signs in: authorize always
 * reports a failure, so no access token is ever set, except one restored by SessionStore.
 */
public class SessionClient {
	private final String appId;
	private String accessToken;

	public SessionClient(String appId) {
		this.appId = appId;
	}

	public boolean isSessionValid() {
		// Validity is only a non-null token; the SDK also checked expiry.
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAppId() {
		return appId;
	}

	public void authorize(Activity activity, String[] permissions, SessionObserver observer) {
		observer.onFailure(new SessionError("Facebook sign-in is not available"));
	}

	/**
	 * Ends the session; "true" as the server's answer.
	 */
	public String expireSession(Context context) throws IOException {
		accessToken = null;
		return "true";
	}
}
