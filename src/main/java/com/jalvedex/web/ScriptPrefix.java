package com.jalvedex.web;

/**
 * URI prefix under which pages reach files of the disk cache, served by PapayaWebContentProvider.
 */
public final class ScriptPrefix {
	/**
	 * It ends with '/', so a cache file name appends directly.
	 */
	public static final String prefix = "content://com.jalvedex.web.papayawebContentprovider/";

	private ScriptPrefix() {
	}
}
