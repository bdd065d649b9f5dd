/*
 * List adapter over code strings where each row can be disabled through a parallel array.
 */
package com.melronia.ggnes;

import android.content.Context;
import android.widget.ArrayAdapter;

class CodeListAdapter extends ArrayAdapter<String> {
	final GameGenieActivity activity;
	final String[] disabledItems;
	CodeListAdapter(GameGenieActivity activity, Context context, int textViewResourceId, String[] codes, String[] disabledItems) {
		super(context, textViewResourceId, codes); this.activity=activity; this.disabledItems=disabledItems;
	}
	@Override
    public boolean isEnabled(int position) { return !disabledItems[position].equals("空"); }
}
