/*
 * Sets hosts, URLs and social settings for the chosen region. The CHINA region gets a ".cn"
 * package suffix, its own secret file and its own hosts, while other regions take their release
 * host and base URL from SocialSettings. Debug mode selects pre-release hosts on port 8080 in both
 * cases, and socialUrl is always baseUrl plus "social/".
 */
package com.jalvedex.base;

import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SocialSettings;

import java.net.URL;

public class PapayaConfig extends AppConstants {
	@Override
	protected void configureForRegion(Region region) {
		// staticGamesDir is the same for every region.
		staticGamesDir = "static_games";
		if (region == Region.CHINA) {
			SocialSettings.packageName = SocialSettings.defaultPackage + ".cn";
			SocialSettings.secretFile = "__ppy_secret_cn";
			if (debug) {
				host = "precn.server.example";
				baseUrl = "http://precn.server.example:8080/";
			} else {
				host = "cn.server.example";
				baseUrl = "http://cn.server.example/";
			}
			socialUrl = baseUrl + "social/";
		} else {
			SocialSettings.packageName = SocialSettings.defaultPackage;
			SocialSettings.secretFile = "__ppy_secret";
			if (debug) {
				host = "pre3.server.example";
				baseUrl = "http://pre3.server.example:8080/";
			} else {
				host = SocialSettings.host;
				baseUrl = SocialSettings.baseUrl;
			}
			socialUrl = baseUrl + "social/";
		}
		try {
			// A malformed url is ignored and leaves webUrl unchanged.
			webUrl = new URL(socialUrl);
		} catch (Exception e) {
		}
		// For example, region scope plus "_Corona" in debug mode.
		SocialSettings.scope = region.scope + (SocialSettings.corona ? "_Corona" : "");
	}
}
