/*
 * Handles the server's reply to a login sent from the away login dialog. The flow parses the reply
 * into resultCode and message. On success, the login dialog, the away dialog and the registration
 * dialog are all closed. On failure, the message is shown in the login dialog.
 */
package com.jalvedex.view.registration;

import com.jalvedex.PapayaApp;
import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

class LoginCallback implements WebCallback {
	final RegistrationFlow presenter;
	final AwayLoginDialog dialog;

	LoginCallback(RegistrationFlow presenter, AwayLoginDialog dialog) {
		this.presenter = presenter;
		this.dialog = dialog;
	}

	@Override
	public void onRequestFinished(WebImageRequest response) {
		RegistrationDialog registrationDialog = (RegistrationDialog) presenter.registrationDialog;
		String statusMsg = StringUtils
				.decodeString(response.getData(), null);
		statusMsg = WebImageRequest.decodeResponse(statusMsg);
		// parseResponse must run before the branch below because it fills presenter.resultCode and
		// presenter.message, which the branch reads. It also receives the failRetryLogin text and
		// the key "ret".
		presenter.parseResponse(statusMsg,
				PapayaApp.getStringByName("failRetryLogin"), "ret");
		dialog.hideProgress();
		if (presenter.resultCode == 1) {
			dialog.dismiss();
			((AwayDialog) presenter.awayDialog).dismiss();
			AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "login_click", "Ok",
					6544);
			registrationDialog
					.dismissWithResult(4);
		} else {
			dialog.hideProgress();
			dialog.showValidationMessage(presenter.message);
			AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "login_click",
					"Fail", 6544);
		}
	}

	@Override
	public void onRequestFailed(WebImageRequest response, int errorCode) {
		AnalyticsTracker.trackEvent("Client_SDK_registration_dialog", "login_click", "Fail",
				6544);
		dialog.hideProgress();
		// A failed request never reaches parseResponse, so the fixed failRetryLogin text is shown
		// instead of a server message.
		dialog.showValidationMessage(PapayaApp.getStringByName("failRetryLogin"));
	}
}
