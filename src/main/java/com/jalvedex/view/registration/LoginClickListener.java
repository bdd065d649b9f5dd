/*
 * Reads the login dialog's current account and password text on each click and passes them to
 * validateInput, which sends the login request only when both are non-empty.
 */
package com.jalvedex.view.registration;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final AwayLoginDialog dialog;

    LoginClickListener(AwayLoginDialog awayLoginDialog) {
        this.dialog = awayLoginDialog;
    }

    @Override
    public void onClick(View view) {
        String username = this.dialog.accountBox.getText().toString();
        String password = this.dialog.passwordBox.getText().toString();
        this.dialog.validateInput(username, password);
    }
}
