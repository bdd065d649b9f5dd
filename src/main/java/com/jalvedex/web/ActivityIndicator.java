package com.jalvedex.web;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * A spinner a page places on itself.
 */
public class ActivityIndicator extends ProgressBar {
	public ActivityIndicator(Activity activity) {
		super(activity);
	}
}
