/*
 * Handles the register button of the login-required prompt. It logs click_reg with the current
 * user, prepares SocialHelper, opens CheckinWebActivity on the game tab with the dialog's target
 * URL, and then dismisses the dialog.
 */
package com.jalvedex.checkin;

import android.content.Intent;

import com.jalvedex.PapayaApp;
import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.base.CheckinWebActivity;
import com.jalvedex.social.SocialHelper;

class RegisterListener implements CheckinCallback {
	final CheckinDialog dialog;

	RegisterListener(CheckinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAction(CheckinDialog2 dialog, int which) {
		AnalyticsTracker.trackEvent("client_checkin2_regwindow", "click_reg",
				CheckInUtil.getUser(), 1);
		SocialHelper.initialize();
		// NEW_TASK is required because the launch goes through the dialog's context, which need
		// not be an activity.
		this.dialog
				.getContext()
				.startActivity(
						new Intent(PapayaApp.getApplication(),
								CheckinWebActivity.class)
								.putExtra("active_tab", "game")
								.putExtra("active_tab_url",
										this.dialog.activeTabUrl)
								.addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
												| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
		this.dialog.dismiss();
	}
}
