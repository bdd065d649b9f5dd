package com.jalvedex.chat;

/**
 * The chat rooms the server listed (command 90).
 */
public class ChatRoomList extends CardCollection {
	@Override
	public ChatRoom findById(int id) {
		// All items must be ChatRoom, or this cast throws.
		return (ChatRoom) super.findById(id);
	}
}
