/*
 * Modal registration dialog that collects an account name and password and hands an integer result
 * back to its caller. showBlocking shows the dialog and runs a nested message loop on the calling
 * thread. The loop ends when dismissWithResult stores a result and posts a message to
 * MessageLoopHandler, which throws. The shown code sets 1 for skip, 2 for a successful
 * registration, 3 from the Facebook path and 5 for back. The away listener, both delegates and the
 * skippable flag must be set before showing, since onCreate binds them once.
 */
package com.jalvedex.view.registration;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.service.AccountConverter;
import com.jalvedex.service.AccountService;
import com.jalvedex.social.internal.request.CredentialAuthRequest;
import com.jalvedex.social.internal.request.TokenAuthRequest;
import com.jalvedex.utils.Codec;
import com.jalvedex.view.DynamicTextView;
import com.jalvedex.web.WebCallback;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationDialog extends BaseRegistrationDialog {

    /**
     * This flag is static, so it reflects whichever RegistrationDialog last ran showBlocking or
     * dismissWithResult; RegistrationFlow.isRegistrationActive reads it.
     */
    public static boolean active = false;
    private View.OnClickListener awayListener;
    private WebCallback checkDelegate;
    private Handler handler;
    /**
     * Maps scene numbers 1 to 12 to the greeting shown in helloView. Any other scene number gives
     * null, and the greeting shows empty.
     */
    private HashMap prefixMessages = new HashMap();
    private WebCallback registerDelegate;
    /**
     * This stays 0 until dismissWithResult sets it, and showBlocking returns whatever it holds
     * when the loop ends.
     */
    private int result;
    private boolean skippable = false;
    /**
     * The scene number picks the greeting and is attached to the analytics events for confirm,
     * skip and successful registration.
     */
    public int sceneNo;

    /**
     * Twelve strings are read at construction, and the greeting table below uses indexes 0 to 11.
     */
    private String[] suffixes;
    /**
     * This packed ARGB colour is used for the greeting, the focused field text and the skip and
     * terms links; the listeners and spans read it directly.
     */
    int textColor = -11645362;

    public RegistrationDialog(Context context, int sceneNo) {
        super(context);
        this.sceneNo = sceneNo;
        this.suffixes = new String[]{PapayaApp.getStringByName("common_suffix1"),
                PapayaApp.getStringByName("common_suffix2"),
                PapayaApp.getStringByName("common_suffix3"),
                PapayaApp.getStringByName("common_suffix4"),
                PapayaApp.getStringByName("common_suffix5"),
                PapayaApp.getStringByName("common_suffix6"),
                PapayaApp.getStringByName("common_suffix7"),
                PapayaApp.getStringByName("common_suffix8"),
                PapayaApp.getStringByName("common_suffix9"),
                PapayaApp.getStringByName("common_suffix10"),
                PapayaApp.getStringByName("common_suffix11"),
                PapayaApp.getStringByName("common_suffix12")};
        // If reading the device accounts fails, accounts is null and the default placeholder
        // stays.
        JSONArray accounts = loadGoogleAccounts();
        this.accountText = PapayaApp.getStringByName("default_account");
        if (accounts != null) {
            // Each com.google entry overwrites the one before, so the last one becomes the account
            // placeholder; with none, default_account stays.
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.optJSONObject(i);
                if (Codec.getString(account, "type").equals("com.google")) {
                    this.accountText = Codec.getString(account, "name");
                }
            }
        }
        // Scene 1 picks one of suffixes 0 to 5 at random, since nextInt(6) ranges 0 through 5, and
        // the choice is fixed for this dialog. For example, nextInt returning 4 formats
        // common_prefix with common_suffix5.
        this.prefixMessages.put(Integer.valueOf(1), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[new Random().nextInt(6)]}));
        this.prefixMessages.put(Integer.valueOf(2), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[6]}));
        this.prefixMessages.put(Integer.valueOf(3), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[10]}));
        // Scenes 4, 5 and 6 use a suffix string on its own, without the common_prefix format.
        this.prefixMessages.put(Integer.valueOf(4), this.suffixes[0]);
        this.prefixMessages.put(Integer.valueOf(5), this.suffixes[2]);
        this.prefixMessages.put(Integer.valueOf(6), this.suffixes[3]);
        this.prefixMessages.put(Integer.valueOf(7), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[4]}));
        this.prefixMessages.put(Integer.valueOf(8), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[11]}));
        this.prefixMessages.put(Integer.valueOf(9), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[5]}));
        this.prefixMessages.put(Integer.valueOf(10), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[7]}));
        this.prefixMessages.put(Integer.valueOf(11), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[8]}));
        this.prefixMessages.put(Integer.valueOf(12), String.format(PapayaApp.getStringByName("common_prefix"), new Object[]{this.suffixes[9]}));
    }

    /**
     * The reply goes to checkDelegate, which must be set before the account box first loses focus,
     * because this is called from RegistrationAccountFocusListener.
     */
    final void checkAccount(String account) {
        TokenAuthRequest request = new TokenAuthRequest(account);
        request.setCallback(this.checkDelegate);

        Log.d("OP","Starting json_a");

        request.start(true);
    }

    /**
     * Any Exception while reading or converting accounts is swallowed and null is returned, so
     * account access problems never stop the dialog from being built.
     */
    private JSONArray loadGoogleAccounts() {
        JSONArray jsonArray = null;
        try {
            jsonArray = AccountConverter.toJson(AccountService.getInstance().getAccounts());
        } catch (Exception e) {
        }
        return jsonArray;
    }

    private void setDialogResult(int result) {
        this.result = result;
    }

    @Override
    protected int validateInput(String username, String password) {
        int status = super.validateInput(username, password);
        // Registration starts only when both fields are non-empty. The method returns 1 in every
        // case, and ConfirmClickListener ignores the value.
        if (status == 1) {
            performRegistration(username, password);
        }
        return 1;
    }

    protected void bindViews() {
        ((DynamicTextView) findViewByName("dialog_title")).setText(PapayaApp.getStringByName("registration_title"));
        TextView helloView = (TextView) findViewByName("helloView");
        // The greeting is looked up by sceneNo in the table built by the constructor.
        helloView.setText((CharSequence) this.prefixMessages.get(Integer.valueOf(this.sceneNo)));
        helloView.setTextColor(this.textColor);
        this.validationView = (TextView) findViewByName("validationView");
        this.validationView.setTextColor(Color.RED);
        this.validationView.setTextSize(10.0f);
        AutoCompleteTextView accountBox = (AutoCompleteTextView) findViewByName("accountBox");
        // The watcher gets both the dialog and the box so it can act on the typed text.
        accountBox.addTextChangedListener(new RegistrationAccountWatcher(this, accountBox));
        accountBox.setOnFocusChangeListener(new RegistrationAccountFocusListener(this));
        EditText passwordBox = (EditText) findViewByName("passwordBox");
        passwordBox.setOnFocusChangeListener(new RegistrationPasswordFocusListener(this));
        Button confirmButton = (Button) findViewByName("confirmButton");
        confirmButton.setText(PapayaApp.getStringByName("confirm"));
        confirmButton.setOnClickListener(new ConfirmClickListener(this, accountBox, passwordBox));
        Button awayButton = (Button) findViewByName("awayButton");
        awayButton.setText(PapayaApp.getStringByName("away"));
        // awayListener must be set before onCreate; if it is null, the button gets no handler.
        awayButton.setOnClickListener(this.awayListener);

        TextView skipButton = (TextView) findViewByName("skipButton");
        String skipString = PapayaApp.getStringByName("skip");
        SpannableString span = new SpannableString(skipString);
        // The span covers the whole skip text, so a tap anywhere on it runs SkipClickableSpan.
        // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
        span.setSpan(new SkipClickableSpan(this), 0, skipString.length(), 0);
        skipButton.setText(span);
        skipButton.setMovementMethod(LinkMovementMethod.getInstance());
        skipButton.setTextSize(10.0f);
        skipButton.setHighlightColor(Color.TRANSPARENT);
        // The skip link is made visible only when setSkippable(true) came before onCreate;
        // otherwise it keeps its layout visibility.
        if (this.skippable) {
            skipButton.setVisibility(View.VISIBLE);
        }
        TextView termsView = (TextView) findViewByName("termsView");
        String termsText = PapayaApp.getStringByName("terms");
        SpannableString underlineSpan = new SpannableString(termsText);
        underlineSpan.setSpan(new ForegroundColorSpan(this.textColor), 0, termsText.length(), 0);
        // The clickable terms span runs from the first occurrence of terms_start to the end of the
        // text. For example, in 40 characters with terms_start at index 25, characters 25 to 39
        // open the terms dialog. If terms_start is absent, indexOf gives -1 and setSpan throws.
        int termsStart = termsText.indexOf(PapayaApp.getStringByName("terms_start"));
        underlineSpan.setSpan(new TermsClickableSpan(this), termsStart, termsText.length(), 0);
        termsView.setText(underlineSpan);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());
        termsView.setHighlightColor(Color.TRANSPARENT);
        prefillField(accountBox, 0);
        prefillField(passwordBox, 1);
        // Giving the help button the first focus keeps the account field from taking it, which
        // would select its placeholder at once.
        Button helpButton = (Button) findViewByName("helpButton");
        helpButton.setFocusable(true);
        helpButton.setFocusableInTouchMode(true);
        helpButton.requestFocus();
    }

    /**
     * The handler exists only after showBlocking, so this must follow it. The result is stored
     * before the message is sent, so the loop exits with the new value in place.
     */
    public void dismissWithResult(int result) {
        active = false;
        dismiss();
        setDialogResult(result);
        Message msg = this.handler.obtainMessage();
        this.handler.sendMessage(msg);
    }

    /**
     * This must run on a thread with a Looper, normally the main thread, because Looper.loop needs
     * one. It returns only after the loop is broken.
     */
    public int showBlocking() {
        this.handler = new MessageLoopHandler(this);
        super.show();
        // Runs a nested message loop; the handler throws to leave it once a result is set.
        try {
            // active turns true only after show, so isRegistrationActive reads true while the loop
            // runs.
            active = true;
            Looper.loop();
        } catch (RuntimeException e) {
        }
        // The catch takes any RuntimeException raised while the loop dispatches messages, not only
        // the handler's, so the value returned here is whatever result holds at that moment.
        return this.result;
    }

    /**
     * The reply goes to registerDelegate, and the spinner opens before start so that even a fast
     * reply finds it showing and can close it.
     */
    public void performRegistration(String username, String password) {
        CredentialAuthRequest request = new CredentialAuthRequest(username, password);
        request.setCallback(this.registerDelegate);

        Log.d("OP","Starting json_b");

        showProgress();
        request.start(true);
    }

    @Override
    public void onBackPressed() {
        // Back ends the dialog with result 5, so a caller blocked in showBlocking resumes.
        dismissWithResult(5);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("regdialog"));
        bindViews();
    }

    public void setAwayListener(View.OnClickListener awayListener) {
        this.awayListener = awayListener;
    }

    public void setCheckDelegate(WebCallback checkDelegate) {
        this.checkDelegate = checkDelegate;
    }

    public void setRegisterDelegate(WebCallback registerDelegate) {
        this.registerDelegate = registerDelegate;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }
}
