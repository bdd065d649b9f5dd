/*
 * Logs a click on the account button and then asks the registration flow to open its login dialog
 * instead.
 */
package com.jalvedex.view.registration;

import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

class PapayaAccountClickListener implements View.OnClickListener {
	final RegistrationFlow presenter;

	PapayaAccountClickListener(RegistrationFlow presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "papayaaccount_click",
				"", 6544);
		presenter.showLoginDialog();
	}
}
