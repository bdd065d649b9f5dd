package com.jalvedex.chat;

import com.jalvedex.utils.Serializer;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The IM sessions (ChatSession) the user added.
 */
public class SessionList extends ArrayList {
	/**
	 * Stores each session as [type, account, password] under the key.
	 */
	public void save(String key) {
		Vector list = new Vector();
		for (int i = 0; i < size(); i++) {
			ChatSession session = (ChatSession) get(i);
			Vector entry = new Vector();
			entry.add(Integer.valueOf(session.type));
			entry.add(session.account);
			entry.add(session.password);
			list.add(entry);
		}
		Serializer.save(key, Serializer.serialize(list));
	}
}
