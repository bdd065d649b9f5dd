package com.jalvedex.chat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * One phone contact as numbered fields: 1 the name, 4-12 phone numbers, 13-18 e-mail addresses.
 */
public class ContactInfo {
	private final HashMap fields;

	public ContactInfo(HashMap fields) {
		this.fields = fields;
	}

	/**
	 * The fields as [slot, value, slot, value, ...], the form sent to the server.
	 */
	public Vector toList() {
		Vector list = new Vector();
		for (Iterator it = fields.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			list.add(entry.getKey());
			list.add(entry.getValue());
		}
		return list;
	}
}
