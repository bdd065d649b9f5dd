/*
 * An ArrayAdapter over a fixed string array that also keeps the RegistrationAccountWatcher it was
 * built with, though no code here reads it.
 */
package com.jalvedex.view.registration;

import android.content.Context;
import android.widget.ArrayAdapter;

class AccountAdapter extends ArrayAdapter<String> {
    final RegistrationAccountWatcher owner;

    AccountAdapter(RegistrationAccountWatcher watcher, Context context, int resource, String[] items) {
        super(context, resource, items);
        this.owner = watcher;
    }
}
