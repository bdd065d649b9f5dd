/*
 * Opens the full check-in web view on the game tab from the dialog. It tracks the click with the
 * user's score, calls SocialHelper.open, starts CheckinWebActivity with the dialog's activeTabUrl,
 * and then dismisses the dialog.
 */
package com.jalvedex.checkin;

import android.content.Intent;

import com.jalvedex.PapayaApp;
import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.base.CheckinWebActivity;
import com.jalvedex.social.SocialHelper;

class FindMoreCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 dialog2, int action) {
    	int score = dialog.checkinResult.getScore();
    	
        // A score of 0 or less is labelled "noscore"; the raw score is sent as the event value
        // either way.
        AnalyticsTracker.trackEvent("client_checkin2_popupwindow", "click_findmore", score > 0 ? "score" : "noscore", score);
        SocialHelper.open();
        // FLAG_ACTIVITY_NEW_TASK is needed because the dialog's context may not be an Activity;
        // the other flags start a separate task that stays out of recents.
        dialog.getContext().startActivity((new Intent(PapayaApp.getApplication(), CheckinWebActivity.class)).putExtra("active_tab", "game")
                .putExtra("active_tab_url", dialog.activeTabUrl).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        dialog.dismiss();
    }

    FindMoreCallback(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;
}
