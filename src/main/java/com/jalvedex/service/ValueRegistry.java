package com.jalvedex.service;

import java.util.HashMap;

/**
 * Integer values by key, and a name prefix for the keys' broadcast actions.
 */
public class ValueRegistry {
	final String prefix;
	private final HashMap<String, Integer> values = new HashMap<String, Integer>();

	public ValueRegistry(String prefix) {
		this.prefix = prefix;
	}

	protected void addEntry(String key, int value) {
		// A later entry for the same key replaces the earlier one, so stored entries override the
		// built-in ones.
		values.put(key, value);
	}

	/** An entry from the stored list, added after the built-in ones. */
	protected void addStoredEntry(String key, Integer value) {
		addEntry(key, value);
	}

	public boolean accepts(String key) {
		return values.containsKey(key);
	}

	public int getValue(String key) {
		// Check accepts() first. For an absent key, unboxing null throws NullPointerException.
		return values.get(key);
	}
}
