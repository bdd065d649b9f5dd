/*
 * Logs an analytics event for this click, tagged with the registration dialog's scene number, and
 * then asks the registration flow to show its away dialog.
 */
package com.jalvedex.view.registration;

import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

class AnotherClickListener implements View.OnClickListener {
	final RegistrationFlow presenter;
	final RegistrationDialog dialog;

	AnotherClickListener(RegistrationFlow presenter, RegistrationDialog dialog) {
		this.presenter = presenter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "another_click",
				"Scene no: " + dialog.sceneNo, 6544);
		presenter.showAwayDialog();
	}
}
