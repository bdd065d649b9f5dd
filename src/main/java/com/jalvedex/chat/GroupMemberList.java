package com.jalvedex.chat;

/**
 * The group conversations opened by the server (command 37).
 */
public class GroupMemberList extends CardCollection {
	@Override
	public GroupSession findById(int id) {
		return (GroupSession) super.findById(id);
	}
}
