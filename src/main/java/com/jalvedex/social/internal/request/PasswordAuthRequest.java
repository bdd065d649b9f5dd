/*
 * Builds a secure POST login request from a username and a password, with the same device, app,
 * language and info fields as the credential request. The username and password are encoded and
 * sent as _u and _p. The map becomes a json_c query, packed into requestUrl.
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

public class PasswordAuthRequest extends WebImageRequest {
	public PasswordAuthRequest(String username, String password) {
		post = true;
		secure = true;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("_u", Codec.encodeString(username));
		request.put("_p", Codec.encodeString(password));
		request.put("device", Codec.encodeString(DeviceInfo.deviceModel));
		request.put("duid", Codec.encodeString(DeviceInfo.deviceUid));
		request.put("app_id", AppConstants.packageName);
		request.put("api_key", SettingsHolder.getInstance().getApiKey());
		request.put("api_version", SocialSettings.apiVersion);
		request.put("model", 6);
		request.put("lang", AppConstants.language);
		request.put("source", AppConstants.source);

		// System and telephony info are built from the application context, turned into strings
		// and encoded like the other device fields.
		request.put("sys_info", Codec.encodeString(DeviceInfo.getSystemInfo(null, PapayaApp.getApplication()).toString()));
		request.put("tele_info", Codec.encodeString(DeviceInfo.getTeleInfo(null, PapayaApp.getApplication()).toString()));

		this.requestUrl = Codec.packPayload(Codec.buildQuery("json_c", request));
	}
}
