/*
 * Handles a one-time close. It logs the click for the user and in analytics, dismisses the dialog,
 * and then saves the check-in state with 1, 1, true.
 */
package com.jalvedex.checkin;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.data.CheckinEventStore;

class CloseOnceCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 dialog2, int action) {
        CheckinEventStore.getInstance().logClickClose(user);
        AnalyticsTracker.trackEvent("client_checkin2_closewindow", "click_close", "No1", 1);
        dialog.dismiss();
        // The state is saved after the dismiss, in the same order as CloseForeverCallback.
        dialog.saveCheckinState(1, 1, true);
    }

    CloseOnceCallback(CheckinDialog d, String user) {
        super();
        this.user = user;
        this.dialog = d;
    }

    final CheckinDialog dialog;

    final String user;
}
