/*
 * Receives the result of the authorization started by FacebookManager.login and passes it on
 * through FacebookManager's notify methods. Success saves the session through SessionStore before
 * reporting the access token. Failure and error share one path that shows a short toast, logs and
 * reports failure; cancel only reports cancellation.
 */
package com.jalvedex.facebook;

import android.os.Bundle;
import android.widget.Toast;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.melronia.ggnes.session.SessionError;
import com.melronia.ggnes.session.SessionException;
import com.melronia.ggnes.session.SessionObserver;
import com.melronia.ggnes.session.SessionStore;

final class FacebookLoginListener implements SessionObserver {
	/**
	 * Shows a toast and a log entry, then notifies failure.
	 */
	private void reportFailure(String message) {
		DensityUtils.showToast(PapayaApp.getStringByName("toast_failed_facebook_connect"), Toast.LENGTH_SHORT);
		Logger.warn("Failed to connect fb: " + message);
		FacebookManager.notifyLoginFailed();
	}

	@Override
	public void onCancel() {
		FacebookManager.notifyLoginCancelled();
	}

	@Override
	public void onSuccess(Bundle values) {
		SessionStore.save(FacebookManager.facebook, PapayaApp.getApplication());
		FacebookManager.notifyLoginResult(FacebookManager.facebook.getAccessToken());
	}

	@Override
	public void onFailure(SessionError e) {
		// String concatenation gives the text "null" for a null error.
		reportFailure(e + "");
	}

	@Override
	public void onError(SessionException e) {
		reportFailure(e + "");
	}
}
