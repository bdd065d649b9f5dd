package com.jalvedex.chat;

import android.content.Context;

/**
 * Reads the phone's contacts for a sync with the server. Sync kinds: 1 import, 2 export, 3 merge.
 */
public abstract class BaseContactManager {
	private static BaseContactManager instance;

	/**
	 * Synchronized so that only one manager is created.
	 */
	public static synchronized BaseContactManager getInstance() {
		if (instance == null) {
			// The first call creates the ContactManager2x; every later call returns that same
			// instance.
			instance = new ContactManager2x();
		}
		return instance;
	}

	/**
	 * The fields of one contact, by contact id and display name.
	 */
	abstract ContactInfo queryContactInfo(Context context, String id, String name);

	public abstract void startContactSync(int kind);

	public void importContacts() {
		// Kind 1 is import; export uses 2 and merge uses 3.
		startContactSync(1);
	}

	public void exportContacts() {
		startContactSync(2);
	}

	public void mergeContacts() {
		startContactSync(3);
	}
}
