/*
 * Handles the reply to a name check started from the registration dialog. It hides the dialog's
 * progress indicator and shows either the nameAvailable text or the server's msg field as a
 * validation message.
 */
package com.jalvedex.view.registration;

import android.util.Log;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import org.json.JSONObject;

class NameCheckCallback implements WebCallback {
	final RegistrationFlow presenter;
	final RegistrationDialog dialog;

	NameCheckCallback(RegistrationFlow presenter, RegistrationDialog dialog) {
		this.presenter = presenter;
		this.dialog = dialog;
	}

	@Override
	public void onRequestFinished(WebImageRequest request) {
		dialog.hideProgress();
		String response = StringUtils.decodeString(request.getData(), null);
		Log.d("OP", "Check: " + response);
		JSONObject json = Codec.parseJson(response);
		// Only a ret of exactly 1 shows nameAvailable. Any other value, including the fallback 9
		// passed here, shows msg, or an empty message if msg is absent.
		if (Codec.getInt(json, "ret", 9) == 1) {
			dialog.showValidationMessage(PapayaApp.getStringByName("nameAvailable"));
		} else {
			dialog.showValidationMessage(Codec.getString(json, "msg", ""));
		}
	}

	@Override
	public void onRequestFailed(WebImageRequest request, int errorCode) {
		dialog.hideProgress();
		dialog.showValidationMessage("");
	}
}
