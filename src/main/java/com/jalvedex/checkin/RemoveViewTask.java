/*
 * Removes a CheckinDialog from its window when run. It fills the dialog's windowManager field on
 * first use and skips the removal when the dialog has no parent.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.view.WindowManager;

class RemoveViewTask implements Runnable {

    RemoveViewTask(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;

    @Override
    public void run() {
        // The manager is stored back on the dialog, so the dialog and later runs reuse it.
        if (dialog.windowManager == null)
            dialog.windowManager = (WindowManager) dialog.context.getSystemService(Context.WINDOW_SERVICE);
        if (dialog.getParent() != null)
            dialog.windowManager.removeView(dialog);
    }
}
