package com.jalvedex.chat;

/**
 * A public chat room and the users in it.
 */
public class ChatRoom extends Card {
	public int userCount;
	public int capacity;
	public int level;
	public boolean locked;
	public String description;
	public final CardCollection users = new CardCollection();

	public void addUser(ChatUser user) {
		users.addItem(user);
	}

	public void removeUser(int userId) {
		// For an unknown user id, findUser() gives null and nothing is removed.
		users.removeItem(findUser(userId));
	}

	public ChatUser findUser(int userId) {
		for (int i = 0; i < users.count(); i++) {
			ChatUser user = (ChatUser) users.get(i);
			if (user.userId == userId) {
				return user;
			}
		}
		return null;
	}

	/**
	 * The room was left (or the user was put out): no users and state 0.
	 */
	public void leave() {
		users.clearAll();
		// State 0 marks a room that was left.
		setState(0);
	}
}
