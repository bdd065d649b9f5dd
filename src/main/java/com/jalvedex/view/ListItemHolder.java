/*
 * Holds the icon, text and accessory views of one list row.
 */
package com.jalvedex.view;

import android.widget.ImageView;
import android.widget.TextView;

class ListItemHolder {
	ImageView icon;
	TextView text;
	ImageView accessory;
}
