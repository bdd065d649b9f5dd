package com.jalvedex.social.internal;

import android.content.Context;
import android.content.Intent;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.social.HostConfig;
import com.jalvedex.social.SocialCallback;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.social.SocialRequest;
import com.jalvedex.social.internal.request.SocialCallbackRequest;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.ObserverList;

/**
 * The SDK's social side: the host's settings, social server calls, messages, sharing, the locally
 * kept achievements and scores, and the welcome (registration) screen.
 */
public class SettingsHolder {
	/**
	 * One holder per process; getInstance always returns this object.
	 */
	private static final SettingsHolder instance = new SettingsHolder();

	/**
	 * How often the social pages were opened in this process.
	 */
	public int openCount = 0;
	/**
	 * Null until setSettings runs, so getApiKey and getLoginKey need it set first.
	 */
	private HostConfig settings;
	/**
	 * Weakly held, so their owners keep them.
	 */
	private final ObserverList<Runnable> listeners = new ObserverList<Runnable>();
	private final ObserverList<Runnable> uiListeners = new ObserverList<Runnable>();

	public static SettingsHolder getInstance() {
		return instance;
	}

	public HostConfig getSettings() {
		return settings;
	}

	public void setSettings(HostConfig settings) {
		this.settings = settings;
	}

	public String getApiKey() {
		return settings.getApiKey();
	}

	/**
	 * The key the socket login sends: the host's API secret.
	 */
	public String getLoginKey() {
		return settings.getApiSecret();
	}

	public void sendRequest(SocialRequest request) {
		// Nothing is returned here; the reply reaches the request's own callback through
		// SocialCallbackRequest.
		new SocialCallbackRequest(request).start(true);
	}

	/**
	 * type 1 is the recommend template, 2 a text of the user's own; no receivers means the user's
	 * friends.
	 */
	public void sendMessage(String text, String receivers, int type, SocialCallback callback) {
		SocialRequest request = new SocialRequest("w_send_message", callback);
		request.addParam("text", text);
		request.addParam("to", receivers);
		request.addParam("type", type);
		sendRequest(request);
	}

	/**
	 * The listener runs after each login, on the UI thread if asked.
	 */
	public synchronized void addListener(Runnable listener, boolean onUiThread) {
		(onUiThread ? uiListeners : listeners).add(listener);
	}

	synchronized void notifyLogin() {
		// Plain listeners run first, on the calling thread and while this lock is held.
		for (Runnable listener : listeners) {
			// An entry can be null because the list holds its listeners weakly.
			if (listener != null) {
				listener.run();
			}
		}
		for (Runnable listener : uiListeners) {
			if (listener != null) {
				// UI listeners are only posted here, so they may run after notifyLogin returns.
				DensityUtils.runOnUiThread(listener);
			}
		}
	}

	public Achievements getAchievements() {
		// A new object on every call, so callers share no state through it.
		return new Achievements();
	}

	public Leaderboard getLeaderboard(String name) {
		// A new Leaderboard on every call. It keeps only the name and rereads the stored scores on
		// each getLocalScores.
		return new Leaderboard(name);
	}

	/**
	 * The welcome screen is due while the user has not logged in.
	 */
	public boolean shouldShowWelcome() {
		return !SocialSession.getInstance().isLoggedIn();
	}

	public void showWelcome(Context context) {
		// The intent is built on the application context; the given context only starts it.
		AppBridge.startActivitySafely(context, new Intent(PapayaApp.getApplication(), SocialRegistrationActivity.class));
	}

	/**
	 * Offers the text to the apps that share text; a null context starts it from the current
	 * activity.
	 */
	public void shareWithTitle(Context context, String text, String title, boolean chooser) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		// With chooser set, the title also heads the chooser list. A null title leaves the subject
		// unset.
		AppBridge.startActivitySafely(context, chooser ? Intent.createChooser(intent, title) : intent);
	}
}
