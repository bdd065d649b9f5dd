/*
 * Handles the return-to-game button of a successful result: it dismisses the dialog, then logs
 * score or noscore with the score from checkinResult, which showResult set before installing this
 * listener.
 */
package com.jalvedex.checkin;

import com.jalvedex.analytics.AnalyticsTracker;

class ReturnToGameListener implements CheckinCallback {
	final CheckinDialog dialog;

	ReturnToGameListener(CheckinDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onAction(CheckinDialog2 dialog, int which) {
		this.dialog.dismiss();
		AnalyticsTracker.trackEvent("client_checkin2_popupwindow",
				"click_returntogame",
				this.dialog.checkinResult.getScore() > 0 ? "score" : "noscore",
				this.dialog.checkinResult.getScore());
	}
}
