package com.jalvedex.social.internal;

/**
 * The SDK's own fixed settings; AppConstants' region step fills in packageName, secretFile and
 * scope.
 */
public class SocialSettings {
	/**
	 * The server API version: sent as api_version and version, and part of the page DB name.
	 */
	public static int apiVersion = 170;
	/**
	 * The SDK identifier sent to the server: defaultPackage, with ".cn" in the China region.
	 */
	public static String packageName;
	/**
	 * packageName is built from this value, so changing it changes the SDK identifier the server
	 * sees.
	 */
	public static String defaultPackage = "social";
	/**
	 * Name of the stored login credential file in the app's files directory.
	 */
	public static String secretFile;
	/**
	 * Socket host and base URL outside China in release builds.
	 */
	public static String host = "server.example";
	/**
	 * host and baseUrl are set separately, so changing one does not change the other.
	 */
	public static String baseUrl = "http://server.example/";
	/**
	 * The region's scope, with "_Corona" in corona mode.
	 */
	public static String scope;
	/**
	 * Corona mode: the source reported is "corona" instead of "social".
	 */
	public static boolean corona = false;
	/**
	 * Set while the SDK pages were opened from a running game, so leaving them returns to it.
	 */
	public static boolean playing = false;

	/**
	 * Only static fields; the class is never instantiated.
	 */
	private SocialSettings() {
	}
}
