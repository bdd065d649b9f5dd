/*
 * Handles a click on the close control of a CheckinDialog. It marks the dialog selected, removes
 * it immediately, shows its loader, records the page type, then runs CloseClickTask on a new
 * thread.
 */
package com.jalvedex.checkin;

import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

class CloseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view1) {
        dialog.setSelected(true);
        dialog.removeFromWindow(false);
        dialog.loader.show();
        // A pageType of "0" is reported as "No1"; any other value, null included, is reported as
        // "No2".
        AnalyticsTracker.trackEvent("client_checkin2_closewindow", "click_checkin", "0".equals(pageType) ? "No1" : "No2", 1);
        (new Thread(new CloseClickTask(this))).start();
    }

    CloseClickListener(CheckinDialog d, String page) {
        super();
        this.dialog = d;
        this.pageType = page;
    }

    final CheckinDialog dialog;

    final String pageType;
}
