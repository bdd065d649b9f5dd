/*
 * Builds a secure POST json_a request whose only field, _u, is the encoded token, and stores the
 * packed result in requestUrl.
 */
package com.jalvedex.social.internal.request;

import com.jalvedex.utils.Codec;
import com.jalvedex.web.WebImageRequest;

import java.util.HashMap;
import java.util.Map;

public class TokenAuthRequest extends WebImageRequest {
	public TokenAuthRequest(String token) {
		post = true;
		this.secure = true;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("_u", Codec.encodeString(token));
		this.requestUrl = Codec.packPayload(Codec.buildQuery("json_a", request));
	}
}
