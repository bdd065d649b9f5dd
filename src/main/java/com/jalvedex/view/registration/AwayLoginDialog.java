/*
 * Collects a username and password, runs the shared empty-field checks and, when both pass, sends
 * a PasswordAuthRequest whose reply goes to the WebCallback set by setPapayaDelegate. The delegate
 * must be set before the login button is pressed, because performLogin reads it at that moment.
 * Both fields start grey with placeholder text. The focus listeners select the account
 * placeholder, and they clear the password placeholder the first time that field gains focus.
 */
package com.jalvedex.view.registration;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.social.internal.request.PasswordAuthRequest;
import com.jalvedex.view.DynamicTextView;
import com.jalvedex.web.WebCallback;

public class AwayLoginDialog extends BaseRegistrationDialog {
    /**
     * These are package-private so LoginClickListener can read the typed text directly.
     */
    AutoCompleteTextView accountBox;
    EditText passwordBox;
    private WebCallback papayaDelegate;

    public AwayLoginDialog(Context context) {
        super(context);
        getWindow().setWindowAnimations(ResourceHelper.getStyleId("dialogAnim"));
        // The account placeholder replaces the base class's empty default and must be set before
        // onCreate calls prefillField.
        this.accountText = PapayaApp.getStringByName("default_login_account");
    }

    /**
     * The reply goes to papayaDelegate. The spinner opens before the request starts, so the reply
     * can close it.
     */
    private void performLogin(String username, String password) {
        PasswordAuthRequest request = new PasswordAuthRequest(username, password);
        request.setCallback(this.papayaDelegate);
        showProgress();
        request.start(true);
    }

    protected void bindViews() {
        ((DynamicTextView) findViewByName("dialog_title")).setText(PapayaApp.getStringByName("awaylogin_title"));
        this.accountBox = (AutoCompleteTextView) findViewByName("unBox");
        this.passwordBox = (EditText) findViewByName("pwBox");
        this.validationView = (TextView) findViewByName("validationView");
        this.validationView.setTextColor(Color.RED);
        this.validationView.setTextSize(10.0f);
        // All three listeners get this dialog, so they can reach its shared focusCount and fields.
        this.accountBox.addTextChangedListener(new AwayAccountWatcher(this));
        this.accountBox.setOnFocusChangeListener(new AwayAccountFocusListener(this));
        this.passwordBox.setOnFocusChangeListener(new AwayPasswordFocusListener(this));

        Button loginButton = (Button) findViewByName("loginButton");
        loginButton.setText(PapayaApp.getStringByName("login"));
        loginButton.setOnClickListener(new LoginClickListener(this));

        Button forgetButton = (Button) findViewByName("forgetButton");
        forgetButton.setText(PapayaApp.getStringByName("forget"));
        forgetButton.setOnClickListener(new ForgetPasswordClickListener(this));

        loginButton.setVisibility(View.VISIBLE);
        forgetButton.setVisibility(View.VISIBLE);

        // Mode 0 fills the account placeholder and mode 1 the password placeholder, both in grey.
        prefillField(this.accountBox, 0);
        prefillField(this.passwordBox, 1);

        // Moving focus to the help button keeps either text field from taking the first focus,
        // which would fire its listener and select or clear the placeholder at once.
        Button helpButton = (Button) findViewByName("helpButton");
        helpButton.setFocusable(true);
        helpButton.setFocusableInTouchMode(true);
        helpButton.requestFocus();
    }

    @Override
    protected int validateInput(String username, String password) {
        int status = super.validateInput(username, password);
        // A status of 1 means both fields are non-empty. On 0 the base class has already shown the
        // message, and no request is sent.
        if (status == 1) {
            performLogin(username, password);
        }
        // This returns 1 whatever the status, and LoginClickListener ignores the value.
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("awylgdialog"));
        bindViews();
    }

    public void setPapayaDelegate(WebCallback papayaDelegate) {
        this.papayaDelegate = papayaDelegate;
    }
}
