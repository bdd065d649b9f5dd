package com.jalvedex.base;

import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SocialConfig;

import java.net.URL;

/**
 * Sets hosts, urls and the secret key name for the region and release mode.
 */
public class PapayaConfig extends AppConstants {
	@Override
	protected void configure(Region region) {
		staticGamesDir = "static_games";
		if (region == Region.CHINA) {
			SocialConfig.regionName = SocialConfig.baseName + ".cn";
			SocialConfig.secretKey = "__ppy_secret_cn";
			if (preRelease) {
				host = "precn.server.example";
				baseUrl = "http://precn.server.example:8080/";
			} else {
				host = "cn.server.example";
				baseUrl = "http://cn.server.example/";
			}
			socialUrlString = baseUrl + "social/";
		} else {
			SocialConfig.regionName = SocialConfig.baseName;
			SocialConfig.secretKey = "__ppy_secret";
			if (preRelease) {
				host = "pre3.server.example";
				baseUrl = "http://pre3.server.example:8080/";
			} else {
				host = SocialConfig.defaultHost;
				baseUrl = SocialConfig.defaultUrl;
			}
			socialUrlString = baseUrl + "social/";
		}
		try {
			// A malformed url is ignored and leaves socialUrl unchanged.
			socialUrl = new URL(socialUrlString);
		} catch (Exception e) {
		}
		// For example, region code plus "_Corona" when corona is set.
		SocialConfig.platformTag = region.code + (SocialConfig.corona ? "_Corona" : "");
	}
}
