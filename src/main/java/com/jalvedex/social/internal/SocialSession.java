package com.jalvedex.social.internal;

import org.json.JSONObject;

/**
 * The signed-in user as the device login reported it. Ready once the login gave a key for the
 * socket login; logged in once a user id is known.
 */
public class SocialSession {
	private static final SocialSession instance = new SocialSession();

	private int userId;
	private String nickname;
	private String sessionId;
	private int appId;
	private Object loginData;

	public static SocialSession getInstance() {
		return instance;
	}

	/**
	 * Takes the fields of a device login reply: uid, nickname, sid, app_id and key.
	 */
	synchronized void update(JSONObject reply) {
		// Every field is overwritten. A field missing from the reply resets to 0 or null instead
		// of keeping its old value.
		userId = reply.optInt("uid", 0);
		nickname = reply.optString("nickname", null);
		sessionId = reply.optString("sid", null);
		appId = reply.optInt("app_id", 0);
		// isReady tests this value, so a reply without "key" leaves the session not ready.
		loginData = reply.optString("key", null);
	}

	public synchronized boolean isReady() {
		return loginData != null;
	}

	public synchronized boolean isLoggedIn() {
		// A uid of 0, or a reply without one, means not logged in.
		return userId > 0;
	}

	public synchronized Object getLoginData() {
		return loginData;
	}

	public synchronized int getUserId() {
		return userId;
	}

	public synchronized String getNickname() {
		return nickname;
	}

	public synchronized void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

	public synchronized int getAppId() {
		return appId;
	}
}
