/*
 * Vertical LinearLayout that creates and holds one TabBarContentView, full width and 45dp high,
 * exposed through getContentView.
 */
package com.jalvedex.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvedex.utils.DensityUtils;

public class TabBarView extends LinearLayout {
	private TabBarContentView contentView;

	public TabBarView(Context context) {
		super(context);

		setOrientation(VERTICAL);

		// initialize content view
		contentView = new TabBarContentView(context);
		addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(45)));
	}

	public TabBarContentView getContentView() {
		return contentView;
	}
}
