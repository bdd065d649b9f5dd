/*
 * Link span over the terms part of the registration text. A tap opens a new TermsDialog in the
 * registration dialog's context, and the span draws underlined in the dialog's textColor.
 */
package com.jalvedex.view.registration;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class TermsClickableSpan extends ClickableSpan {
    final RegistrationDialog dialog;

    TermsClickableSpan(RegistrationDialog registrationDialog) {
        this.dialog = registrationDialog;
    }

    @Override
    public void onClick(View widget) {
        new TermsDialog(this.dialog.getContext()).show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
        ds.setColor(this.dialog.textColor);
    }
}
