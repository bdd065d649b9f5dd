package com.jalvedex.view.registration;

import android.graphics.Color;
import android.view.View;

import com.jalvedex.PapayaApp;

class ValidationMessageRunnable implements Runnable {
    final BaseRegistrationDialog dialog;
    final String message;

    ValidationMessageRunnable(BaseRegistrationDialog baseRegistrationDialog, String message) {
        this.dialog = baseRegistrationDialog;
        this.message = message;
    }

    /**
     * Runs on the dialog's own thread. Only an exact match of the nameAvailable string gets the -10381824
     * color; every other message is red.
     */
    @Override
    public void run() {
        this.dialog.validationView.setVisibility(View.VISIBLE);
        this.dialog.validationView.setText(this.message);
        if (this.message.equals(PapayaApp.getStringByName("nameAvailable"))) {
            this.dialog.validationView.setTextColor(-10381824);
        } else {
            this.dialog.validationView.setTextColor(Color.RED);
        }
    }
}
