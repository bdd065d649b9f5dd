package com.jalvedex.checkin;

/**
 * Checks in the current package from the close popup; the dialog's handler shows the outcome.
 */
class CloseClickTask implements Runnable {
	final CloseClickListener listener;

	CloseClickTask(CloseClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		CheckinDialog dialog = listener.dialog;
		CheckInUtil.sendCheckIn(CheckInUtil.getCurrentPackage(), "close_popup_checkin",
				listener.pageType, dialog.context, dialog.callback);
	}
}
