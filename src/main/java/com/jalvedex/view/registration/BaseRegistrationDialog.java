/*
 * Common base for the registration and login dialogs. It provides a titleless themed dialog, a
 * progress spinner, an empty-field check and a validation message that can be posted from any
 * thread. Subclasses bind validationView and their fields in onCreate, then call prefillField to
 * show the grey placeholders held in accountText and passwordText.
 */
package com.jalvedex.view.registration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Logger;

public abstract class BaseRegistrationDialog extends Dialog {
    protected String accountText = "";
    /**
     * Counts focus gains on the password field; the password focus listeners clear the placeholder
     * only when this reaches 1.
     */
    protected int focusCount = 0;
    /**
     * The password placeholder is read from resources as each dialog is constructed.
     */
    protected String passwordText = PapayaApp.getStringByName("default_pwd");
    protected ProgressDialog progressDialog;
    protected TextView validationView;

    public BaseRegistrationDialog(Context context) {
        super(context, ResourceHelper.getStyleId("DialogTheme"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.progressDialog = new ProgressDialog(context);
    }

    /**
     * The result is 1 when both strings are non-empty, and 0 after a message is shown otherwise.
     * The username is checked first, so with both empty only the userNameEmpty message appears.
     */
    protected int validateInput(String username, String password) {
        int status = 1;
        if (username.length() == 0) {
            showValidationMessage(PapayaApp.getStringByName("userNameEmpty"));
            status = 0;
        } else if (password.length() == 0) {
            showValidationMessage(PapayaApp.getStringByName("passwordMatch"));
            status = 0;
        }
        return status;
    }

    protected Object findViewByName(String name) {
        View view = findViewById(ResourceHelper.getViewId(name));
        if (view == null) {
            Logger.warn("can't find view with id %s", name);
        }
        return view;
    }

    /**
     * Mode 0 fills accountText and mode 1 fills passwordText. Any other mode only turns the
     * existing text grey.
     */
    protected void prefillField(EditText field, int mode) {
        field.setTextColor(Color.GRAY);
        switch (mode) {
            case 0:
                field.setText(this.accountText);
                return;
            case 1:
                field.setText(this.passwordText);
                return;
            default:
                return;
        }
    }

    /**
     * Posted through validationView to the thread that owns the dialog's views, so request
     * callbacks on any thread can call it. It is ignored until a subclass binds validationView.
     */
    public void showValidationMessage(String message) {
        if (this.validationView != null) {
            this.validationView.post(new ValidationMessageRunnable(this, message));
        }
    }

    public void showProgress() {
        // The new spinner is indeterminate and cancelable, so a user can dismiss it before the
        // reply arrives.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog = ProgressDialog.show(getContext(), "", PapayaApp.getString(ResourceHelper.getStringId("base_entry_wait")), true, true);
        }
    }

    public void hideProgress() {
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}
