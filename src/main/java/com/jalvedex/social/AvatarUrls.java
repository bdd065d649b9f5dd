package com.jalvedex.social;

import com.jalvedex.base.AppConstants;

/**
 * Where a user's avatar picture is served.
 */
public class AvatarUrls {
	public static String forUserId(int userId) {
		// For example, user 42 gives socialUrl + "avatar?uid=42".
		return AppConstants.socialUrl + "avatar?uid=" + userId;
	}
}
