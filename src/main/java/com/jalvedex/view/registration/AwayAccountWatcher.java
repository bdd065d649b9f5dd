package com.jalvedex.view.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Mail domain completions for the login dialog's account box, as in registration.
 */
class AwayAccountWatcher implements TextWatcher {
    final AwayLoginDialog dialog;

    AwayAccountWatcher(AwayLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A new adapter with completions of the whole text on every edit; complete is shared so
        // both dialogs offer the same domains.
        dialog.accountBox.setAdapter(new SuffixAdapter(this, dialog.getContext(), android.R.layout.simple_dropdown_item_1line, RegistrationAccountWatcher.complete(s.toString())));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
