package com.jalvedex.web;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * A spinner a page places on itself.
 */
public class ActivityIndicator extends OverlayView {
	public ActivityIndicator(Activity activity) {
		super(activity);
		// The only child is a default-size spinner.
		addView(new ProgressBar(activity));
	}
}
