/*
 * Handles the close-forever choice. It records analytics and a store event for the user, dismisses
 * the dialog, and then saves the check-in state with 1, 2, false.
 */
package com.jalvedex.checkin;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.data.CheckinEventStore;

class CloseForeverCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 dialog2, int action) {
        AnalyticsTracker.trackEvent("client_checkin2_closewindow", "click_closeforever", "No2", 1);
        CheckinEventStore.getInstance().logClickCloseForever(user);
        dialog.dismiss();
        // The arguments differ from CloseOnceCallback, which saves 1, 1, true.
        dialog.saveCheckinState(1, 2, false);
    }

    CloseForeverCallback(CheckinDialog d, String user) {
        super();
        this.user = user;
        this.dialog = d;
    }

    final CheckinDialog dialog;

    final String user;
}
