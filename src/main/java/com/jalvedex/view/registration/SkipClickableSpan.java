/*
 * Link span over the registration dialog's skip text. A tap logs an analytics event with the scene
 * number and ends the dialog with result 1. The span draws underlined in the dialog's textColor
 * rather than the default link colour.
 */
package com.jalvedex.view.registration;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalvedex.analytics.AnalyticsTracker;

class SkipClickableSpan extends ClickableSpan {
    final RegistrationDialog dialog;

    SkipClickableSpan(RegistrationDialog registrationDialog) {
        this.dialog = registrationDialog;
    }

    @Override
    public void onClick(View view) {
        AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "skip_click", "Scene no: " + this.dialog.sceneNo, 6544);
        this.dialog.dismissWithResult(1);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(true);
        textPaint.setColor(this.dialog.textColor);
    }
}
