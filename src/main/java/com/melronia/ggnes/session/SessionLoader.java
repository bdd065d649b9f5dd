package com.melronia.ggnes.session;

import android.content.Context;

/**
 * <p>Expires the current session on a background thread.</p>
 */
public class SessionLoader {

	/**
	 * Package-private so SessionThread can call expireSession through the loader.
	 */
	SessionClient session;

	/**
	 * Construct a simple loader instance.
	 */
	public SessionLoader(final SessionClient session) {
		this.session = session;
	}

	/**
	 * Close current session inside a thread.
	 * 
	 * @param context The Android context in which the log out occurred.
	 * @param listener The callback interface for session.
	 */
	public void logout(final Context context, final SessionListener listener) {
		// Listeners then receive null as their state argument.
		logout(context, listener, null);
	}

	/**
	 * Close current session inside a thread.
	 * 
	 * @param context The Android context in which the log out occurred.
	 * @param listener The callback interface for session.
	 * @param state An Object whose value be kept in the callback interface. 
	 */
	public void logout(final Context context, final SessionListener listener, final Object state) {
		// Each call starts a separate thread; nothing here stops two expirations from running at
		// the same time.
		SessionThread logout = new SessionThread(this, context, listener, state);
		logout.start();
	}
}
