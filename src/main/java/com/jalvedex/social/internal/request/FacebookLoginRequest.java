/*
 * Builds a secure POST json_fb_login request whose only field, t, carries the access token
 * unencoded, and packs it into requestUrl.
 */
package com.jalvedex.social.internal.request;

import com.jalvedex.utils.Codec;
import com.jalvedex.web.WebImageRequest;

import java.util.HashMap;
import java.util.Map;

public class FacebookLoginRequest extends WebImageRequest {
	public FacebookLoginRequest(String accessToken) {
		post = true;
		secure = true;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("t", accessToken);
		requestUrl = Codec.packPayload(Codec.buildQuery("json_fb_login", request));
	}
}
