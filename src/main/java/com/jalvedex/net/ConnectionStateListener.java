package com.jalvedex.net;

/**
 * Told when a Connection's state changes (0 lost, 1 connecting, 2 connected).
 */
public interface ConnectionStateListener {
	/**
	 * Called on the thread that changed the state, outside the connection's lock.
	 */
	void onStatusChanged(int oldState, int newState);
}
