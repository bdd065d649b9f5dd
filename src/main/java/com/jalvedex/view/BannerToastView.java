/*
 * Builds a two-strip banner used as toast content. The top strip is 38 dp and shows a logo and a
 * bold white title; the bottom strip is 43 dp and shows a caller-supplied icon beside a
 * single-line subtitle. All layout happens once in the constructor. Afterwards callers change the
 * icon and subtitle through the getters, as the overlay update task does with the subtitle text.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.DensityUtils;

public class BannerToastView extends LinearLayout {
	private ImageView icon, logoView;
	private TextView titleView, subtitleView;

	public BannerToastView(Context context, ImageView icon, String title) {
		super(context);
		this.icon = icon;

		// The 200 dp minimum keeps the banner from shrinking to fit short text; the bottom strip
		// repeats the same minimum.
		setMinimumWidth(DensityUtils.dpToPx(200));
		setBackgroundColor(Color.TRANSPARENT);
		setOrientation(VERTICAL);

		// The logo and title sit in a RelativeLayout so the title can be placed relative to the
		// logo. That layout is then centred inside the horizontal top strip.
		RelativeLayout topliner = new RelativeLayout(context);
		LinearLayout top = new LinearLayout(context);
		top.setOrientation(HORIZONTAL);
		top.setBackgroundResource(ResourceHelper.getDrawableId("toast_s_top"));
		top.setGravity(Gravity.CENTER);

		// logo at left

		logoView = new ImageView(context);
		logoView.setImageResource(ResourceHelper.getDrawableId("banner_logo"));
		// The title's RIGHT_OF rule points at id 2, so the two values must change together.
		logoView.setId(2);

		// A 26 by 29 dp logo, pinned to the left edge and centred vertically.
		RelativeLayout.LayoutParams logoViewLp = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(0x1a),
				DensityUtils.dpToPx(0x1d));
		logoViewLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		logoViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
		topliner.addView(logoView, logoViewLp);

		// label at center
		titleView = new TextView(context);
		titleView.setId(1);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextSize(15f);
		titleView.setShadowLayer(10f, -11, 5f, 0xFF712B02);
		titleView.setGravity(Gravity.CENTER);
		titleView.setEllipsize(TruncateAt.MIDDLE);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLp.addRule(RelativeLayout.RIGHT_OF, 2);
		titleLp.leftMargin = DensityUtils.dpToPx(2);
		topliner.addView(titleView, titleLp);

		LayoutParams topliner_params = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(38));
		topliner_params.gravity = Gravity.CENTER;
		top.addView(topliner, topliner_params);

		LayoutParams lpTop = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(38));
		addView(top, lpTop);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setBackgroundResource(ResourceHelper.getDrawableId("toast_s_bottom"));
		bottom.setMinimumWidth(DensityUtils.dpToPx(200));
		LayoutParams lpBottom = new LayoutParams(LayoutParams.FILL_PARENT, DensityUtils.dpToPx(43));
		lpBottom.gravity = Gravity.CENTER;
		addView(bottom, lpBottom);
		// The caller's icon is rescaled to fit a 24 dp square with 5 dp side margins, whatever its
		// source size.
		icon.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams lpIcon = new LayoutParams(DensityUtils.contextDpToPx(context, 24),
				DensityUtils.contextDpToPx(context, 24));
		lpIcon.gravity = Gravity.CENTER_VERTICAL;
		lpIcon.leftMargin = DensityUtils.dpToPx(5);
		lpIcon.rightMargin = DensityUtils.dpToPx(5);
		bottom.addView(icon, lpIcon);
		subtitleView = new TextView(context);
		subtitleView.setTextColor(0xFF6D2800);
		subtitleView.setTextSize(15f);
		subtitleView.setGravity(Gravity.CENTER);
		subtitleView.setEllipsize(TruncateAt.MIDDLE);
		subtitleView.setSingleLine();
		// The subtitle fills the rest of the bottom strip on one centred line, and long text is
		// ellipsized in the middle.
		LayoutParams lpAction = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpAction.gravity = Gravity.CENTER;
		lpAction.leftMargin = DensityUtils.dpToPx(5);
		lpAction.rightMargin = DensityUtils.dpToPx(5);
		bottom.addView(subtitleView, lpAction);
	}

	/**
	 * Returns the same ImageView passed to the constructor, now attached to the bottom strip.
	 */
	public ImageView getIcon() {
		return icon;
	}

	public TextView getSubtitle() {
		return subtitleView;
	}
}
