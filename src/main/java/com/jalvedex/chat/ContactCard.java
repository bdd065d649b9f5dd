package com.jalvedex.chat;

/**
 * A user of the social service: a friend, a stranger or the signed-in user (ChatManager.selfCard).
 * The id is the user id.
 */
public class ContactCard extends Card {
	private boolean online;
	private long subtitleTime;

	public ContactCard(int userId, String name) {
		this.id = userId;
		this.name = name;
	}

	public int getUserId() {
		return id;
	}

	public void setUserId(int userId) {
		this.id = userId;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	/**
	 * When the subtitle was set, in seconds.
	 */
	public void setSubtitleTime(long time) {
		this.subtitleTime = time;
	}
}
