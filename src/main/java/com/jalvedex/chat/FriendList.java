package com.jalvedex.chat;

import org.json.JSONArray;

/**
 * Friends as ContactCards, kept sorted: online friends first, then by name.
 */
public class FriendList extends CardCollection {
	@Override
	public ContactCard findById(int userId) {
		return (ContactCard) super.findById(userId);
	}

	public boolean isFriend(int userId) {
		return findById(userId) != null;
	}

	public void insertSorted(ContactCard contact) {
		int i = 0;
		while (i < items.size() && before((ContactCard) items.get(i), contact)) {
			i++;
		}
		items.add(i, contact);
	}

	private static boolean before(ContactCard a, ContactCard b) {
		if (a.isOnline() != b.isOnline()) {
			return a.isOnline();
		}
		return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())) <= 0;
	}

	/**
	 * Renames a known friend or adds a new one, and sets its state.
	 */
	public void update(int userId, String name, int state) {
		ContactCard contact = findById(userId);
		if (contact == null) {
			contact = new ContactCard(userId, name);
			insertSorted(contact);
		} else {
			contact.name = name;
		}
		contact.setState(state);
	}

	/**
	 * Adds the friends of a JSON list whose entries are [user id, name], with the given state.
	 */
	public void load(JSONArray array, int state) {
		for (int i = 0; i < array.length(); i++) {
			JSONArray entry = array.optJSONArray(i);
			update(entry.optInt(0), entry.optString(1), state);
		}
	}
}
