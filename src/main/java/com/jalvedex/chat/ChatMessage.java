package com.jalvedex.chat;

/**
 * A contact of an IM session (ChatSession), known by its account; its conversation is the IM chat
 * with that account.
 */
public class ChatMessage extends Card {
	public ChatSession session;
	public String account;
	public String displayName;
	public String status;

	@Override
	public String getName() {
		// Shows the account when no display name is set.
		return displayName != null ? displayName : account;
	}
}
