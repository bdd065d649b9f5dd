/*
 * When the AwayLoginDialog's account field gains focus, its text turns black and all of it is
 * selected, so typing replaces the prefilled placeholder. Losing focus does nothing.
 */
package com.jalvedex.view.registration;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

class AwayAccountFocusListener implements View.OnFocusChangeListener {
    final AwayLoginDialog dialog;

    AwayAccountFocusListener(AwayLoginDialog awayLoginDialog) {
        this.dialog = awayLoginDialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText widget = (EditText) view;
        String text = widget.getText().toString();
        if (hasFocus) {
            widget.setTextColor(Color.BLACK);
            widget.setSelection(0, text.length());
        }
    }
}
