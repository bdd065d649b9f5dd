/*
 * Builds a secure GET login request that identifies the device rather than a user. Besides the
 * device, app, cache-version and language fields and the encoded system and telephony info, it
 * adds a hash signature over the model, the device uid, the API key and a fixed label. If the
 * saved credential file exists and is not empty, its decoded text and a hash of that text with the
 * API key are added. Otherwise the first Google account name, if there is one, is sent as nick.
 */
package com.jalvedex.social.internal.request;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.AppConstants;
import android.accounts.Account;
import com.jalvedex.service.AccountService;
import com.jalvedex.social.internal.SettingsHolder;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.storage.WebPageCache;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.FileUtils;
import com.melronia.ggnes.IoUtils;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.web.WebImageRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeviceLoginRequest extends WebImageRequest {
	public DeviceLoginRequest() {
		this.post = false;
		this.secure = true;

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("api_version", SocialSettings.apiVersion);
		request.put("model", 6);
		request.put("device", Codec.encodeString(DeviceInfo.deviceModel));
		request.put("device2", Codec.encodeString(DeviceInfo.deviceUid));
		request.put("app_id", AppConstants.packageName);
		request.put("api_key", SettingsHolder.getInstance().getApiKey());
		request.put("db_version", WebPageCache.getInstance().getDbVersion());
		request.put("lang", AppConstants.language);
		// The four values are joined with underscores, as model_uid_key_label, before hashing, so
		// a change to any of them changes sig.
		request.put("sig", FileUtils.hash(StringUtils.format("%s_%s_%s_%s", DeviceInfo.deviceModel, DeviceInfo.deviceUid, SettingsHolder.getInstance().getApiKey(), "Papaya Social 1.7")));
		request.put("__s", Codec.encodeString(DeviceInfo.getSystemInfo(null, PapayaApp.getApplication()).toString()));
		request.put("__t", Codec.encodeString(DeviceInfo.getTeleInfo(null, PapayaApp.getApplication()).toString()));
		request.put("source", AppConstants.source);

		// The file name is SocialSettings.secretFile, inside the app's files directory.
		File credFile = new File(PapayaApp.getApplication().getFilesDir(), SocialSettings.secretFile);
		// A file that exists but is empty takes the account branch, not the credential branch.
		if (credFile.exists() && credFile.length() > 0) {
			String credential = StringUtils.decodeString(IoUtils.readFile(credFile), null);
			// A file whose decoded text is empty adds neither a credential nor a nick.
			if (StringUtils.isNotEmpty(credential)) {
				request.put("__credential", credential);
				request.put("__sig", FileUtils.hash(credential + SettingsHolder.getInstance().getApiKey()));
			}
		} else {
			// Only the first account of type com.google is used; with none, no nick field is sent.
			Account[] accounts = AccountService.getInstance().getAccountsByType("com.google");
			if (accounts.length > 0)
				request.put("nick", Codec.encodeString(accounts[0].name));
		}

		this.requestUrl = Codec.packPayload(Codec.buildQuery("json_login", request));
	}
}
