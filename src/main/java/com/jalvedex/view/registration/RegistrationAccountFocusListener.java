/*
 * When the registration account field gains focus, its text is recoloured and selected so typing
 * replaces it. When the field loses focus, the current text goes to checkAccount, which starts a
 * server request.
 */
package com.jalvedex.view.registration;

import android.view.View;
import android.widget.AutoCompleteTextView;

class RegistrationAccountFocusListener implements View.OnFocusChangeListener {
    final RegistrationDialog dialog;

    RegistrationAccountFocusListener(RegistrationDialog registrationDialog) {
        this.dialog = registrationDialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        AutoCompleteTextView widget = (AutoCompleteTextView) view;
        String text = widget.getText().toString();
        if (hasFocus) {
            widget.setTextColor(this.dialog.textColor);
            widget.setSelection(0, text.length());
            // Returning here keeps a focus gain from also starting the account check.
            return;
        }
        this.dialog.checkAccount(text);
    }
}
