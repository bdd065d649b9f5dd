/*
 * Wraps a SocialRequest as a secure web request to the query endpoint and passes the result to
 * that request's callback. The constructor puts the payload into a query resolved against the web
 * base URL and registers this object as its own WebCallback. A finished response is parsed as JSON
 * and counts as success only when status is 1. A failed transport reports failure with a null
 * error.
 */
package com.jalvedex.social.internal.request;

import com.jalvedex.base.AppConstants;
import com.jalvedex.social.SocialCallback;
import com.jalvedex.social.SocialRequest;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.Resettable;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebCallback;
import com.jalvedex.web.WebImageRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocialCallbackRequest extends WebImageRequest implements Resettable, WebCallback {
	private long startTime = System.currentTimeMillis();
	private SocialRequest socialRequest;

	public SocialCallbackRequest(SocialRequest socialRequest) {
		this.socialRequest = socialRequest;
		Map<String, Object> request = new HashMap<String, Object>(1);
		request.put("payload", socialRequest.getPayload());
		requestUrl = Codec.resolveUrl(Codec.buildQuery("query", request), AppConstants.webUrl);
		secure = true;
		// Registers this object, so the result reaches onRequestFinished or onRequestFailed below.
		setCallback(this);
	}

	@Override
	public void onRequestFinished(WebImageRequest request) {
		SocialCallback cb = socialRequest.getCallback();
		// With no callback set, the response is dropped.
		if (cb != null) {
			JSONObject json = Codec.parseJson(StringUtils.decodeString(request.getData(), "{}"));
			// A missing status reads as 0, so any reply without status 1 reaches onFailure with
			// the server's error field.
			int status = Codec.getInt(json, "status", 0);
			if (status == 1) {
				cb.onSuccess(socialRequest, json);
			} else {
				cb.onFailure(socialRequest, Codec.getString(json, "error"));
			}
		}
	}

	@Override
	public void onRequestFailed(WebImageRequest request, int responseCode) {
		SocialCallback cb = socialRequest.getCallback();
		if (cb != null)
			cb.onFailure(socialRequest, null);
	}
}
