/*
 * Dismisses the held CheckinDialog and then saves the check-in state with 0, 0, false; both
 * arguments are ignored.
 */
package com.jalvedex.checkin;

class DismissWithResultCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 dialog2, int action) {
        dialog.dismiss();
        dialog.saveCheckinState(0, 0, false);
    }

    DismissWithResultCallback(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;
}
