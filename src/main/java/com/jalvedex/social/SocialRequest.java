package com.jalvedex.social;

import com.jalvedex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of a social server method; the payload is a JSON object with the method name under "m"
 * and the parameters beside it.
 */
public class SocialRequest {
	private final JSONObject payload = new JSONObject();
	private final SocialCallback callback;

	public SocialRequest(String method, SocialCallback callback) {
		this.callback = callback;
		// "m" holds the method name. A parameter added later under the name m replaces it.
		addParam("m", method);
	}

	/**
	 * A null value leaves the parameter out.
	 */
	public void addParam(String name, Object value) {
		try {
			payload.put(name, value);
		} catch (JSONException e) {
			// Thrown for a NaN or infinite number. The parameter is then left out and only logged.
			Logger.error(e, "Failed to add param " + name);
		}
	}

	public String getPayload() {
		return payload.toString();
	}

	public SocialCallback getCallback() {
		return callback;
	}
}
