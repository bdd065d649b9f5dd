package com.jalvedex.checkin;

import android.view.View;
import android.widget.AdapterView;

/**
 * Dismisses the dialog first, then forwards the clicked position to the callback.
 */
class DialogItemClickListener implements AdapterView.OnItemClickListener {
    final CheckinDialog2 dialog;
    final CheckinCallback listener;

    DialogItemClickListener(CheckinDialog2 dialog, CheckinCallback listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        dialog.dismiss();
        listener.onAction(dialog, position);
    }
}
