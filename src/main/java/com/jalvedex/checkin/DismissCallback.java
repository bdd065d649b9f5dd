/*
 * Dismisses the CheckinDialog it was built with and ignores both callback arguments.
 */
package com.jalvedex.checkin;

class DismissCallback implements CheckinCallback {

    @Override
    public void onAction(CheckinDialog2 checkinDialog2, int action) {
        dialog.dismiss();
    }

    DismissCallback(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;
}
