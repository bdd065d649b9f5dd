package com.jalvedex.view.registration;

import android.view.View;

import com.jalvedex.analytics.Analytics;

class PapayaAccountClickListener implements View.OnClickListener {
	final RegistrationFlow presenter;

	PapayaAccountClickListener(RegistrationFlow presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {
		Analytics.trackEvent("Client_SDK_registration_dialog", "papayaaccount_click",
				"", 6544);
		presenter.showLoginDialog();
	}
}
