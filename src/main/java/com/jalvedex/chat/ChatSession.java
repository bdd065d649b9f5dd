package com.jalvedex.chat;

import java.util.List;

/**
 * An IM account signed in through the server (command 4). Its items are the ChatMessage contacts
 * of that account. State: 1 offline, 2 logging in, 3 online.
 */
public class ChatSession extends CardCollection {
	public int sessionId;
	public int type;
	public String account;
	public String password;
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * These are the live contacts of the session, not lines of text.
	 */
	public List getMessages() {
		return items;
	}

	/**
	 * The contact with this account, added when not known yet.
	 */
	public ChatMessage obtainMessage(String account) {
		for (int i = 0; i < items.size(); i++) {
			ChatMessage message = (ChatMessage) items.get(i);
			// account must not be null; a stored contact's account may be.
			if (account.equals(message.account)) {
				return message;
			}
		}
		ChatMessage message = new ChatMessage();
		// The contact keeps its session, so its conversation can reach the IM account.
		message.session = this;
		message.account = account;
		addItem(message);
		return message;
	}
}
