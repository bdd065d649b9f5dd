package com.jalvedex.web;

import android.content.DialogInterface;

/**
 * "Retry" of the load-failure dialog: loads the current page again.
 */
class RetryLoadListener implements DialogInterface.OnClickListener {
	final WebViewController controller;

	RetryLoadListener(WebViewController controller) {
		this.controller = controller;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The dialog is dismissed first, so it is gone before the reload starts.
		controller.refresh(0);
	}
}
