/*
 * Handles the registration dialog's confirm button. It logs an analytics event tagged with the
 * dialog's scene number, then passes the current account and password text to validateInput, which
 * starts registration only when both are non-empty. The boxes are passed in at construction, so
 * each click reads the live widgets bound in bindViews.
 */
package com.jalvedex.view.registration;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.jalvedex.analytics.AnalyticsTracker;

class ConfirmClickListener implements View.OnClickListener {
    final RegistrationDialog dialog;
    final AutoCompleteTextView accountBox;
    final EditText passwordBox;

    ConfirmClickListener(RegistrationDialog registrationDialog, AutoCompleteTextView accountBox, EditText passwordBox) {
        this.dialog = registrationDialog;
        this.accountBox = accountBox;
        this.passwordBox = passwordBox;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "confirm_click", "Scene no: " + this.dialog.sceneNo, 6544);
        String username = this.accountBox.getText().toString();
        String password = this.passwordBox.getText().toString();
        this.dialog.validateInput(username, password);
    }
}
