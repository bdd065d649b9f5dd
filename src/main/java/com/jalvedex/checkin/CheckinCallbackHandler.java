/*
 * Turns banner request outcomes into feedback on its owning CheckinDialog. Success hides the
 * progress loader, each failure kind shows a long toast with its own string resource, and a
 * redirect opens a new login-required dialog.
 */
package com.jalvedex.checkin;

import android.content.Context;
import android.widget.Toast;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.StringUtils;

class CheckinCallbackHandler extends BannerListener {
	final CheckinDialog dialog;

	CheckinCallbackHandler(CheckinDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	protected void onSuccess() {
		if (this.dialog.loader != null)
			this.dialog.loader.hide();
	}

	@Override
	protected void onError(int errorCode, String errorMessage) {
		// The error format receives the code and the message as two arguments, for example 404 and
		// "not found".
		Toast.makeText(
				this.dialog.getContext(),
				StringUtils.format(this.dialog.getResources().getString(
						ResourceHelper.getStringId("checkin_connection_error")),
						new Object[] { Integer.valueOf(errorCode),
								errorMessage }), 1).show();
	}

	@Override
	protected void onRedirect(String loginName, String activeTabUrl) {
		// Mode 0 is the login-required prompt; the login name fills its prompt text, and the
		// register button later passes the URL on.
		CheckinDialog dialog = new CheckinDialog(
				this.dialog.getContext(), 0, loginName);
		dialog.setTargetUrl(activeTabUrl);
		dialog.show();
	}

	@Override
	protected void onConnectionFail() {
		Toast.makeText(
				this.dialog.getContext(),
				this.dialog.getResources().getString(
						ResourceHelper.getStringId("checkin_connection_fail")),
				1).show();
	}

	@Override
	protected void onCheckinFail() {
		Toast.makeText(
				this.dialog.getContext(),
				this.dialog.getResources().getString(
						ResourceHelper.getStringId("checkin_fail")), 1).show();
	}

	@Override
	protected void onNoConnection() {
		Toast.makeText(
				this.dialog.getContext(),
				this.dialog.getResources().getString(
						ResourceHelper.getStringId("checkin_noconnection")), 1)
				.show();
	}
}
