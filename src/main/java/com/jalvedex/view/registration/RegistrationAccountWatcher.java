package com.jalvedex.view.registration;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;

/**
 * Offers the typed name with common mail domains as completions for the account box.
 */
class RegistrationAccountWatcher implements TextWatcher {
    /**
     * Suggestions come out in this order.
     */
    static final String[] SUFFIXES = {"@gmail.com", "@yahoo.com", "@hotmail.com", "@aol.com", "@msn.com"};
    final RegistrationDialog dialog;
    final AutoCompleteTextView accountBox;

    RegistrationAccountWatcher(RegistrationDialog dialog, AutoCompleteTextView accountBox) {
        this.dialog = dialog;
        this.accountBox = accountBox;
    }

    /**
     * "bob" gives every domain, "bob@g" only those starting with "@g"; an empty name gives none.
     */
    static String[] complete(String text) {
        // The text splits at its first '@': "a@b@c" gives typed "@b@c", which matches no domain.
        // "@g" has an empty name and so gives none.
        int at = text.indexOf('@');
        String name = at < 0 ? text : text.substring(0, at);
        String typed = at < 0 ? "" : text.substring(at);
        ArrayList<String> items = new ArrayList<String>();
        for (String suffix : SUFFIXES) {
            if (name.length() > 0 && suffix.startsWith(typed))
                items.add(name + suffix);
        }
        return items.toArray(new String[items.size()]);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A new adapter on every keystroke replaces the old list.
        accountBox.setAdapter(new AccountAdapter(this, dialog.getContext(), android.R.layout.simple_dropdown_item_1line, complete(s.toString())));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
