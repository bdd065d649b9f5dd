package com.melronia.ggnes.session;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Thread that expires the current session and reports the result to a listener.
 * @see SessionLoader
 */
class SessionThread extends Thread {
	final SessionLoader loader;

	final Context context;

	final SessionListener listener;

	final Object state;

	SessionThread(SessionLoader loader, Context context,
			SessionListener listener, Object state) {
		this.loader = loader;
		this.context = context;
		this.listener = listener;
		this.state = state;
	}

	/**
	 * Runs on this new thread, so every listener callback arrives off the UI thread.
	 */
	@Override
	public void run() {
		try {
			String result = loader.session.expireSession(context);
			// An empty body or the literal "false" is reported as a SessionException; any other
			// text is passed on as success.
			if (result.length() == 0 || result.equals("false")) {
				listener.onError(new SessionException("auth.expireSession failed"), state);
			} else {
				listener.onSuccess(result, state);
			}
		} catch (FileNotFoundException e) {
			listener.onError(e, state);
		} catch (MalformedURLException e) {
			listener.onError(e, state);
		} catch (IOException e) {
			listener.onError(e, state);
		}
	}
}
