/*
 * An ArrayAdapter over a fixed string array that also keeps the AwayAccountWatcher it was built
 * with; nothing here reads it.
 */
package com.jalvedex.view.registration;

import android.content.Context;
import android.widget.ArrayAdapter;

class SuffixAdapter extends ArrayAdapter<String> {
    final AwayAccountWatcher owner;

    SuffixAdapter(AwayAccountWatcher watcher, Context context, int resource, String[] items) {
        super(context, resource, items);
        this.owner = watcher;
    }
}
