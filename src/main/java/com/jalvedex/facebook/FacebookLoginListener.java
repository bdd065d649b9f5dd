package com.jalvedex.facebook;

import android.os.Bundle;
import android.widget.Toast;

import com.a.a.f;
import com.a.a.k;
import com.a.a.m;
import com.jalvedex.PapayaApp;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;

/**
 * Turns login results into FacebookManager notifications.
 */
final class FacebookLoginListener implements k {
	/**
	 * Shows a toast and a log entry, then notifies failure; the callers notify again, so the
	 * callback gets two failure calls.
	 */
	private void reportFailure(String message) {
		DensityUtils.showToast(PapayaApp.getString("toast_failed_facebook_connect"), Toast.LENGTH_SHORT);
		Logger.warn("Failed to connect fb: " + message);
		FacebookManager.notifyLoginFailed();
	}

	@Override
	public void a() {
		FacebookManager.notifyLoginCancelled();
	}

	@Override
	public void a(Bundle values) {
		// Saves the session before reporting, so the token passed on is the one just stored.
		m.a(FacebookManager.facebook, PapayaApp.getContext());
		FacebookManager.notifyLoginResult(FacebookManager.facebook.b());
	}

	@Override
	public void a(com.a.a.c e) {
		reportFailure(e + "");
		FacebookManager.notifyLoginFailed();
	}

	@Override
	public void a(f e) {
		reportFailure(e + "");
		FacebookManager.notifyLoginFailed();
	}
}
