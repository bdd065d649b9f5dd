package com.jalvedex.chat;

/**
 * A chat group the user belongs to, with the members seen in its messages.
 */
public class ChatGroup extends Card {
	public boolean admin;
	public int ownerId;
	public int memberCount;
	public int maxMembers;
	public String description;
	public int version;
	private final CardCollection members = new CardCollection();

	/**
	 * The member with this user id, added with the name when not known yet.
	 */
	public FriendUser obtainMember(int userId, String name) {
		// Members are matched by user id, not by name.
		for (int i = 0; i < members.count(); i++) {
			FriendUser member = (FriendUser) members.get(i);
			if (member.userId == userId) {
				return member;
			}
		}
		FriendUser member = new FriendUser();
		member.userId = userId;
		// The name from the first sighting is kept; a later name does not replace it.
		member.name = name;
		members.addItem(member);
		return member;
	}
}
