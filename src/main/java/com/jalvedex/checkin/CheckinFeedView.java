/*
 * Feed view whose every constructor, after the parent builds the view, wires the "bantext" text
 * switcher to CheckinFeedClickListener. The parent layout must contain that view id; otherwise
 * findViewById returns null and setupBanner throws.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.social.PPYFeedView;

public class CheckinFeedView extends PPYFeedView {

	public CheckinFeedView(Context context) {
		super(context);
		setupBanner();
	}

	public CheckinFeedView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs);
		setupBanner();
	}

	public CheckinFeedView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		setupBanner();
	}

	private void setupBanner() {
		TextSwitcher bannerText = (TextSwitcher) findViewById(ResourceHelper
				.getViewId("bantext"));
		bannerText.setOnClickListener(new CheckinFeedClickListener(this));
	}
}
