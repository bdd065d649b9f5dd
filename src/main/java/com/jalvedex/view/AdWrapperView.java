package com.jalvedex.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The holder of a page's ad banner.
 */
public class AdWrapperView extends LinearLayout {
	/**
	 * Keeps LinearLayout's default horizontal orientation; no orientation is set here.
	 */
	public AdWrapperView(Context context) {
		super(context);
	}
}
