package com.jalvedex.location;

import com.jalvedex.utils.StringUtils;

/**
 * Whether pages may use location-based services: true when the LBS part (LBSWrapper) is bundled.
 */
public class LocationConfig {
	/**
	 * Evaluated once, when this class loads; bundling the class later changes nothing.
	 */
	public static boolean supported = StringUtils.classExists("com.jalvedex.location.LBSWrapper");
}
