package com.jalvedex.chat;

/**
 * A member of a chat group or of an IM session's member list.
 */
public class FriendUser extends ChatUser {
	public boolean active;
}
