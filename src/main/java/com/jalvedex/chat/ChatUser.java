package com.jalvedex.chat;

/**
 * A user seen in a chat room.
 */
public class ChatUser extends Card {
	public int userId;
	public int level;
	public boolean friend;
	public boolean admin;
}
