/*
 * Clears the AwayLoginDialog's password placeholder the first time the field gains focus, and
 * turns its text black on every focus gain.
 */
package com.jalvedex.view.registration;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class AwayPasswordFocusListener implements View.OnFocusChangeListener {
    final AwayLoginDialog dialog;

    AwayPasswordFocusListener(AwayLoginDialog awayLoginDialog) {
        this.dialog = awayLoginDialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText widget = (EditText) view;
        if (hasFocus) {
            this.dialog.focusCount++;
            // focusCount lives on the dialog and only grows, so later focus gains keep whatever
            // the user typed.
            if (this.dialog.focusCount == 1) {
                widget.setText("");
            }
            widget.setTextColor(Color.BLACK);
        }
    }
}
