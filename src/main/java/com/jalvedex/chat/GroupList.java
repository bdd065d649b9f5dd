package com.jalvedex.chat;

/**
 * The user's chat groups (commands 300, 312, 313).
 */
public class GroupList extends CardCollection {
	@Override
	public ChatGroup findById(int id) {
		return (ChatGroup) super.findById(id);
	}
}
