package com.jalvedex.chat;

import com.jalvedex.utils.ObservableModel;

import java.util.List;
import java.util.Vector;

/**
 * One row of the chat screens: a friend, an IM contact, a room, a group or a room user. It has an
 * id, a name, a subtitle, a state and the lines of its conversation, and tells its listeners when
 * it changed.
 */
public class Card extends ObservableModel {
	public int id;
	public String name;
	private String subtitle;
	private int state;
	/**
	 * Vector synchronizes each single call; whole iterations are not covered.
	 */
	private final Vector messages = new Vector();

	public String getName() {
		return name;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The conversation as display lines, oldest first.
	 */
	public List getMessages() {
		// This is the live list, not a copy; ChatActivity copies it before iterating.
		return messages;
	}

	/**
	 * Adds "sender: text". The time (server seconds, 0 when not given) is not shown.
	 */
	public void addMessage(String text, Card from, int time) {
		// from.getName() uses the subclass name, such as a contact's display name. For example,
		// "Ann: hi". from must not be null.
		messages.add(from.getName() + ": " + text);
	}

	public void addSystemMessage(String text) {
		// Added without a sender prefix.
		messages.add(text);
	}

	@Override
	public String toString() {
		return getName();
	}
}
