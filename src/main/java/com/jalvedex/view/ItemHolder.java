/*
 * Groups the icon, title and accessory views of one item.
 */
package com.jalvedex.view;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {
	ImageView icon;
	TextView title;
	ImageView accessory;
}
