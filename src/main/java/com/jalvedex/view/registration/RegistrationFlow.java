/*
 * Coordinates the registration screens. Each time registration is shown it counts the showing,
 * builds a RegistrationDialog with its listeners and delegates, and blocks until the dialog
 * returns a result. On request it also opens the away and login dialogs. Response handlers share
 * its resultCode and message, which parseResponse fills from a server reply, so they read those
 * fields straight after calling it.
 */
package com.jalvedex.view.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;

import org.json.JSONObject;

public class RegistrationFlow {
    Dialog registrationDialog;
    Dialog awayDialog;
    private Dialog loginDialog;

    Context context;
    String message;
    /**
     * The count is loaded, incremented and saved on each showRegistrationDialog call, and
     * RegistrationResponseHandler reports it in analytics.
     */
    int popCount = 0;
    int resultCode;

    private final int maxPopCount = 9;
    private final String popCountKey = "pop_count";
    private final String popCountLabelKey = "pop_count_label";

    public RegistrationFlow(Context context) {
        this.context = context;
    }

    /**
     * An empty response gives code 9 and the default message. Otherwise the code is read from the
     * given key with 9 as the fallback; 1 leaves message unchanged, a negative code takes msg from
     * the JSON, and any other code uses the default. For example, {"ret":-2,"msg":"taken"} gives
     * -2 and "taken", while {"ret":0} gives 0 and defaultMessage.
     */
    final void parseResponse(String response, String defaultMessage, String key) {
        if (StringUtils.isEmpty(response)) {
            this.resultCode = 9;
            this.message = defaultMessage;
            return;
        }
        JSONObject json = Codec.parseJson(response);
        this.resultCode = Codec.getInt(json, key, 9);
        if (this.resultCode != 1) {
            if (this.resultCode < 0) {
                this.message = Codec.getString(json, "msg", defaultMessage);
            } else {
                this.message = defaultMessage;
            }
        }
    }

    final void showLoginDialog() {
        this.loginDialog = new AwayLoginDialog(this.context);
        AwayLoginDialog dialog = (AwayLoginDialog) this.loginDialog;
        dialog.setPapayaDelegate(new LoginCallback(this, dialog));
        dialog.show();
    }

    final void showAwayDialog() {
        this.awayDialog = new AwayDialog(this.context);
        AwayDialog dialog = (AwayDialog) this.awayDialog;
        dialog.setPapayaListener(new PapayaAccountClickListener(this));
        dialog.setFacebookListener(new FacebookLoginClickListener(this, dialog));
        dialog.show();
    }

    public int showRegistrationDialog(int sceneNo, boolean skippable) {
        // The preference file is named by popCountKey and the entry by popCountLabelKey, so the
        // count survives app restarts.
        SharedPreferences sharedPreferences = this.context.getSharedPreferences(popCountKey, Context.MODE_PRIVATE);
        this.popCount = sharedPreferences.getInt(popCountLabelKey, 0);
        this.popCount++;

        Log.d("OP","Pop "+ this.popCount + " times");

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(popCountLabelKey, this.popCount);
        // commit writes synchronously before the dialog is built, so the new count is stored even
        // while showBlocking holds this thread.
        editor.commit();
        this.registrationDialog = new RegistrationDialog(this.context, sceneNo);
        RegistrationDialog dialog = (RegistrationDialog) this.registrationDialog;
        dialog.setSkippable(skippable);
        dialog.setAwayListener(new AnotherClickListener(this, dialog));
        dialog.setCheckDelegate(new NameCheckCallback(this, dialog));
        dialog.setRegisterDelegate(new RegistrationResponseHandler(this, dialog));
        // This blocks the calling thread in the dialog's nested loop until it is dismissed, then
        // returns the dialog's result code.
        return dialog.showBlocking();
    }

    public boolean isRegistrationActive() {
        return RegistrationDialog.active;
    }

    public boolean isSignedIn() {
        return SocialSession.getInstance().isReady();
    }
}
