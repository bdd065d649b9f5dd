package com.jalvedex.web;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "Close" of the load-failure dialog: closes the screen.
 */
class CloseFailedPageListener implements DialogInterface.OnClickListener {
	final WebViewController controller;

	CloseFailedPageListener(WebViewController controller) {
		this.controller = controller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Activity activity = controller.getOwnerActivity();
		// Without an owner activity there is nothing to finish; the dialog is still dismissed.
		if (activity != null)
			activity.finish();
	}
}
