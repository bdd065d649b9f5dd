/*
 * A single-method hook that takes a CheckinDialog2 and an int action code.
 */
package com.jalvedex.checkin;

public interface CheckinCallback {

    void onAction(CheckinDialog2 checkinDialog, int action);
}
