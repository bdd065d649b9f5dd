package com.jalvedex.social;

import org.json.JSONObject;

/**
 * Result of a SocialRequest: the reply on status 1, otherwise its error text (null on an HTTP
 * error).
 */
public interface SocialCallback {
	void onSuccess(SocialRequest request, JSONObject data);

	void onFailure(SocialRequest request, String error);
}
