/*
 * Dismisses the held CheckinDialog and nothing else; both arguments are ignored.
 */
package com.jalvedex.checkin;

class DismissOnlyCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 dialog2, int action) {
        this.dialog.dismiss();
    }

    DismissOnlyCallback(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;
}
