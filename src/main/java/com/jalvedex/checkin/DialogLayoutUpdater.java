/*
 * Re-applies the dialog's target visibility and, below SDK level 14, its layout params; these are
 * the same steps as the chooser's onAttachedToWindow.
 */
package com.jalvedex.checkin;

import android.os.Build;

class DialogLayoutUpdater implements Runnable {
    final CheckinDialog2 dialog;

    DialogLayoutUpdater(CheckinDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Skipped while the dialog is detached, because updateViewLayout throws for a view that
        // was not added to the WindowManager.
        if (dialog.getParent() != null) {
            dialog.setVisibility(dialog.getTargetVisibility());
            if (Integer.valueOf(Build.VERSION.SDK) < 14) {
                dialog.windowManager.updateViewLayout(dialog, dialog.createLayoutParams());
            }
        }
    }
}
