package com.jalvedex.web;

import android.app.Activity;

/**
 * Base of a page controller: holds the activity its pages are shown in (null while the controller
 * lives outside an activity, e.g. in a dialog or a window overlay).
 */
public class WebViewBase {
	private Activity ownerActivity;

	public Activity getOwnerActivity() {
		return ownerActivity;
	}

	public void setOwnerActivity(Activity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}
}
