package com.jalvedex.web;

import android.content.DialogInterface;

/**
 * "Close" of the load-failure notice: only closes the notice; the current page stays.
 */
class DismissFailedPageListener implements DialogInterface.OnClickListener {
	final WebViewController controller;

	DismissFailedPageListener(WebViewController controller) {
		this.controller = controller;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Unlike CloseFailedPageListener, the screen stays open.
		dialog.dismiss();
	}
}
