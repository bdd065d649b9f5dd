/*
 * Holds one payment request's name, description, ppys amount, JSON payload, listener, tag and
 * callback URL. toJson writes name, desc, ppys and payload into a single JSON object and returns
 * null if building it fails.
 */
package com.jalvedex.payment2;

import com.jalvedex.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PpyPayment {
	private String callbackUrl;
	private CharSequence name;
	private CharSequence desc;
	private int ppys;
	private JSONObject payload;
	private PaymentListener listener;
	private String tag;
	
	public JSONStringer toJson() {
		JSONStringer json = new JSONStringer();
		try {
			// The payload is embedded as its JSON text string, not as a nested object.
			json.object().key("name").value(name).key("desc").value(desc).key("ppys").value(ppys).key("payload").value(payload == null ? "payload" : payload.toString());
			json.endObject();
			return json;
		}catch (JSONException e) {
			Logger.error(e, "Failed to getjson data from ppypayment");
		}
		return null;
	}

	public PaymentListener getListener() {
		return listener;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}
}
