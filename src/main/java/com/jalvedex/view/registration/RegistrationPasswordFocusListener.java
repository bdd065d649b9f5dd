/*
 * Clears the registration dialog's password placeholder the first time the field gains focus, and
 * sets its text to the dialog's textColor on every focus gain.
 */
package com.jalvedex.view.registration;

import android.view.View;
import android.widget.EditText;

class RegistrationPasswordFocusListener implements View.OnFocusChangeListener {
    final RegistrationDialog dialog;

    RegistrationPasswordFocusListener(RegistrationDialog registrationDialog) {
        this.dialog = registrationDialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText widget = (EditText) view;
        if (hasFocus) {
            this.dialog.focusCount++;
            // focusCount only grows, so this matches once per dialog and later focus gains keep
            // the typed password.
            if (this.dialog.focusCount == 1) {
                widget.setText("");
            }
            widget.setTextColor(this.dialog.textColor);
        }
    }
}
