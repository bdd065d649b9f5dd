/*
 * Shows a titleless dialog with two image buttons, each paired with a grey hint, and the caller
 * supplies both click listeners. The listeners must be set before the dialog is first shown,
 * because onCreate inflates the layout and attaches them then; setting them later leaves the
 * buttons unchanged. The dialog also owns a progress spinner that callers open and close around
 * network work.
 */
package com.jalvedex.view.registration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.utils.Logger;
import com.jalvedex.view.DynamicTextView;

public class AwayDialog extends Dialog {
    private View.OnClickListener facebookListener;
    private View.OnClickListener papayaListener;
    /**
     * This field is replaced by the dialog that ProgressDialog.show returns, so isShowing always
     * checks the most recent spinner rather than the one built in the constructor.
     */
    protected ProgressDialog progressDialog;

    public AwayDialog(Context context) {
        super(context, ResourceHelper.getStyleId("DialogTheme"));
        // This must come before any content is set, because Android rejects window feature
        // requests after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setWindowAnimations(ResourceHelper.getStyleId("dialogAnim"));
        progressDialog = new ProgressDialog(context);
    }

    private void bindViews() {
        ((DynamicTextView) findViewByName("dialog_title")).setText(PapayaApp.getStringByName("away_title"));
        TextView facebookHint = (TextView) findViewByName("facebookHint");
        facebookHint.setText(PapayaApp.getStringByName("away_facebook"));
        facebookHint.setTextSize(10.0f);
        facebookHint.setTextColor(Color.DKGRAY);
        ImageButton faceBookButton = (ImageButton) findViewByName("faceBookButton");
        faceBookButton.setOnClickListener(this.facebookListener);

        TextView papayaHint = (TextView) findViewByName("papayaHint");
        papayaHint.setText(PapayaApp.getStringByName("away_papaya"));
        papayaHint.setTextSize(10.0f);
        papayaHint.setTextColor(Color.DKGRAY);
        ImageButton papayaButton = (ImageButton) findViewByName("papayaButton");
        papayaButton.setOnClickListener(this.papayaListener);

        // The Facebook button and hint are made visible only for the GLOBAL region; in other
        // regions they keep the visibility the layout gives them.
        if (SettingsHolder.getInstance().getSettings().getRegion() == Region.GLOBAL) {
            faceBookButton.setVisibility(View.VISIBLE);
            facebookHint.setVisibility(View.VISIBLE);
        }
    }

    protected Object findViewByName(String name) {
        View view = findViewById(ResourceHelper.getViewId(name));
        if (view == null) {
            // A missing view is logged and null is returned, so the caller's cast and first use
            // get no other warning.
            Logger.warn("can't find view with id %s", name);
        }
        return view;
    }

    public void showProgress() {
        // The check keeps repeated calls from stacking several spinners on screen.
        if (!this.progressDialog.isShowing()) {
            // The last two arguments make the spinner indeterminate and cancelable by the user;
            // its message comes from the base_entry_wait string resource.
            this.progressDialog = ProgressDialog.show(getContext(), "", PapayaApp.getString(
                    ResourceHelper.getStringId("base_entry_wait")), true, true);
        }
    }

    public void hideProgress() {
        // Calling this when no spinner is showing is harmless.
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(ResourceHelper.getLayoutId("awydialog"));
        bindViews();
    }

    public void setFacebookListener(View.OnClickListener listener) {
        this.facebookListener = listener;
    }

    public void setPapayaListener(View.OnClickListener listener) {
        this.papayaListener = listener;
    }
}
