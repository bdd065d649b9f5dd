/*
 * Builds a secure POST login request from a credential and a checksum, plus device, app and
 * language details. The credential, the checksum, the device fields and the system and telephony
 * info go through Codec.encodeString. The app id, API key, version and source go in unchanged. The
 * whole map becomes a json_b query, packed into requestUrl.
 */
package com.jalvedex.social.internal.request;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.web.WebImageRequest;

import java.util.HashMap;
import java.util.Map;

public class CredentialAuthRequest extends WebImageRequest {
	public CredentialAuthRequest(String credential, String checksum) {
		post = true;
		secure = true;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("_u", Codec.encodeString(credential));
		request.put("_p", Codec.encodeString(checksum));
		request.put("device", Codec.encodeString(DeviceInfo.deviceModel));
		request.put("duid", Codec.encodeString(DeviceInfo.deviceUid));
		request.put("app_id", AppConstants.packageName);
		request.put("api_key", SettingsHolder.getInstance().getApiKey());
		request.put("api_version", SocialSettings.apiVersion);
		// The model field is sent as 6 here, the same value the other login requests in this
		// package send.
		request.put("model", 6);
		request.put("lang", AppConstants.language);
		request.put("source", AppConstants.source);

		// Both info objects are built with null as the first argument and the application context,
		// then turned into strings before encoding.
		request.put("sys_info", Codec.encodeString(DeviceInfo.getSystemInfo(null, PapayaApp.getApplication()).toString()));
		request.put("tele_info", Codec.encodeString(DeviceInfo.getTeleInfo(null, PapayaApp.getApplication()).toString()));

		this.requestUrl = Codec.packPayload(Codec.buildQuery("json_b", request));
	}
}
