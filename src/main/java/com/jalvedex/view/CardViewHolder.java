/*
 * Looks up the image, title, subtitle and accessory views of one card by resource name once, so
 * later binding reuses these references. A cast fails if a named view has another type.
 */
package com.jalvedex.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvedex.utils.DensityUtils;

public class CardViewHolder {
	public CardImageView image;
	public TextView title;
	public TextView subtitle;
	public ImageButton accessory;

	public CardViewHolder(View view) {
		image = (CardImageView) DensityUtils.findViewByName(view, "image");
		title = (TextView) DensityUtils.findViewByName(view, "title");
		subtitle = (TextView) DensityUtils.findViewByName(view, "subtitle");
		accessory = (ImageButton) DensityUtils.findViewByName(view, "accessory");
	}
}
