/*
 * Shows a spinner the user cannot cancel while it asks the server to accept a challenge, then
 * turns the reply into a Challenge and hands it on. acceptChallenge stores the id, shows the
 * dialog and sends a w_challenge_accept request with this dialog as its callback. The reply comes
 * back through onFailure or onSuccess, and each one dismisses the spinner first. On success the
 * fields are read from the JSON, all activities are finished and the ChallengeDispatcher is told.
 */
package com.jalvedex.social.internal.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.social.Challenge;
import com.jalvedex.social.SocialCallback;
import com.jalvedex.social.SocialRequest;
import com.jalvedex.social.internal.ChallengeDispatcher;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.utils.Base64Utils;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;

import org.json.JSONObject;

public class ChallengeAcceptDialog extends ProgressDialog implements SocialCallback {
	int challengeId;
	Activity activity;

	public ChallengeAcceptDialog(Activity context) {
		super(context);

		activity = context;
		setMessage(PapayaApp.getStringByName("accepting_challenge"));
		setCancelable(false);
	}

	public void acceptChallenge(final int challengeId) {
		this.challengeId = challengeId;
		show();
		setIndeterminate(true);

		// The request gets this dialog as its callback, so the server's answer arrives in
		// onFailure or onSuccess below.
		SocialRequest request = new SocialRequest("w_challenge_accept", this);
		request.addParam("rid", challengeId);
		SettingsHolder.getInstance().sendRequest(request);
	}

	@Override
	public void onFailure(SocialRequest request, String error) {
		dismiss();
		DensityUtils.showToast(PapayaApp.getStringByName("fail_accept_challenge"), Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(SocialRequest request, JSONObject data) {
		dismiss();
		JSONObject json = data;
		// A null reply only dismisses the dialog: no challenge is built and nothing is dispatched.
		if (json != null) {
			Challenge challenge = new Challenge();
			// A missing number reads as 0 and a missing string as null.
			challenge.setId(json.optInt("id", 0));
			challenge.setChallengeId(json.optInt("cid", 0));
			challenge.setSenderId(json.optInt("sender_id", 0));
			challenge.setReceiverId(json.optInt("receiver_id", 0));
			challenge.setMessage(json.optString("message", null));
			int payloadType = json.optInt("payload_type", 0);
			String payload = json.optString("payload", null);
			// A payload_type of 0 keeps the payload as text; any other value decodes it from
			// Base64 to bytes, and a missing payload stays null.
			if (payloadType == 0)// text
				challenge.setPayloadText(payload);
			else
				// bytes
				challenge.setPayloadBytes(payload != null ? Base64Utils.decode(payload) : null);

			// A failure here is only logged, so the dispatcher is still told about the challenge.
			try {
				AppBridge.finishAllActivities();
			} catch (Exception e) {
				if (Logger.debugEnabled)
					Logger.debug("Failed to finish the activity: " + e);
			}

			ChallengeDispatcher.getInstance().notifyChallengeAccepted(challenge);
		}
	}
}
