package com.jalvedex.chat;

/**
 * A group conversation the server opens from a source (command 37).
 */
public class GroupSession extends Card {
	public int sourceId;
}
