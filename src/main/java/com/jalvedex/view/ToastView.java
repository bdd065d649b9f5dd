/*
 * Lays out a horizontal toast row on the toast_bg drawable: a caller-supplied icon, a bold white
 * label and a fixed indicator image. Each is vertically centred with 5 dp margins. Callers fill in
 * the label, and can change the images, through the getters after construction.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.DensityUtils;

public class ToastView extends LinearLayout {
	private ImageView icon, indicator;
	private TextView label;

	public ToastView(Context context, ImageView icon) {
		super(context);
		this.icon = icon;

		setBackgroundResource(ResourceHelper.getDrawableId("toast_bg"));
		setOrientation(HORIZONTAL);

		// The icon is scaled to fit a 24 dp square. Icon and indicator sizes use the context-based
		// conversion, while margins use dpToPx.
		this.icon.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams lp = new LayoutParams(DensityUtils.contextDpToPx(context, 24),
				DensityUtils.contextDpToPx(context, 24));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = DensityUtils.dpToPx(5);
		lp.bottomMargin = DensityUtils.dpToPx(5);
		lp.leftMargin = DensityUtils.dpToPx(5);
		lp.rightMargin = DensityUtils.dpToPx(5);
		addView(this.icon, lp);

		label = new TextView(context);
		label.setTextColor(0xFFFFFFFF);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		// The label wraps its text, so the row grows with the message; it has no left margin
		// because the icon's right margin already spaces it.
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = DensityUtils.dpToPx(5);
		lp.bottomMargin = DensityUtils.dpToPx(5);
		lp.rightMargin = DensityUtils.dpToPx(5);
		addView(label, lp);

		indicator = new ImageView(context);
		indicator.setImageResource(ResourceHelper.getDrawableId("chat_icon_fild"));

		lp = new LayoutParams(DensityUtils.contextDpToPx(context, 11), DensityUtils.contextDpToPx(context, 20));
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.topMargin = DensityUtils.dpToPx(5);
		lp.bottomMargin = DensityUtils.dpToPx(5);
		lp.leftMargin = DensityUtils.dpToPx(5);
		lp.rightMargin = DensityUtils.dpToPx(5);
		addView(indicator, lp);
	}

	public ImageView getIcon() {
		return icon;
	}

	public TextView getLabel() {
		return label;
	}

	public ImageView getIndicator() {
		return indicator;
	}
}
