package com.jalvedex.base;

/**
 * Told when a server command of a type it registered for (ConnectionManager.addPotpListener)
 * arrives; the type is the command id.
 */
public interface PotpListener {
	/**
	 * One listener may be registered for several types, so check type.
	 */
	void onPotp(int type);
}
