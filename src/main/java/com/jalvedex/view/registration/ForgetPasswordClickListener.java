/*
 * Logs a forgot-password analytics event and asks AppBridge to open the page named
 * static_forgotpwd in the login dialog's context; the login dialog itself stays open.
 */
package com.jalvedex.view.registration;

import android.view.View;

import com.jalvedex.AppBridge;
import com.jalvedex.analytics.AnalyticsTracker;

class ForgetPasswordClickListener implements View.OnClickListener {
    final AwayLoginDialog dialog;

    ForgetPasswordClickListener(AwayLoginDialog awayLoginDialog) {
        this.dialog = awayLoginDialog;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "forgetpwd_click", "", 6544);
        AppBridge.openPage(this.dialog.getContext(), "static_forgotpwd");
    }
}
