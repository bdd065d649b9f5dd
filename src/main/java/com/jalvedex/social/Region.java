package com.jalvedex.social;

/**
 * Server region of the SDK; scope is the region's tag that the settings send as platform scope.
 */
public enum Region {
	CHINA("cn"),
	GLOBAL("global");

	/**
	 * For example, GLOBAL sends "global".
	 */
	public final String scope;

	Region(String scope) {
		this.scope = scope;
	}
}
