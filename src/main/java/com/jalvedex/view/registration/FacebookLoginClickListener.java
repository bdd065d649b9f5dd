/*
 * Starts a FacebookManager login from the away dialog after logging the click. The flow's context
 * must be an Activity, or the cast throws ClassCastException.
 */
package com.jalvedex.view.registration;

import android.app.Activity;
import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.facebook.FacebookManager;
import com.jalvedex.utils.DensityUtils;

class FacebookLoginClickListener implements View.OnClickListener {

	final RegistrationFlow presenter;
	final AwayDialog dialog;

	FacebookLoginClickListener(RegistrationFlow presenter, AwayDialog dialog) {
		this.presenter = presenter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "facebookaccount_click",
				"", 6544);
		final Activity hostActivity = (Activity) presenter.context;
		// The callback is registered before login starts, so the login result can reach this
		// listener.
		FacebookManager.setCallback(new FacebookLoginCallback(this));
		FacebookManager.login(hostActivity);
	}
}
