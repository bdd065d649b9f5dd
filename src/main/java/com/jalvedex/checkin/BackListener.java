/*
 * Handles the give-up button of the login-required check-in prompt: it logs a click_back event
 * with the current user, then dismisses the owning CheckinDialog.
 */
package com.jalvedex.checkin;

import com.jalvedex.analytics.AnalyticsTracker;

class BackListener implements CheckinCallback {
	final CheckinDialog dialog;

	BackListener(CheckinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAction(CheckinDialog2 dialog, int which) {
		AnalyticsTracker.trackEvent("client_checkin2_regwindow", "click_back",
				CheckInUtil.getUser(), 1);
		this.dialog.dismiss();
	}
}
