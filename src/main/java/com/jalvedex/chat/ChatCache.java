package com.jalvedex.chat;

/**
 * Cached chat data of the connection. The chat screens read everything from the ChatManager
 * model, so there is nothing kept here to drop when the connection is lost.
 */
public class ChatCache {
	/**
	 * There is nothing to clear; calling it any number of times has no effect.
	 */
	public static void clear() {
	}
}
