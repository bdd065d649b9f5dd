package com.jalvedex.service;

import com.jalvedex.checkin.CheckInAppRegistry;

/**
 * Plugin keys are "<group>/<package>". Every host app of a group sends and receives the same
 * broadcast action, so they can agree on which one runs the group's plugin; the priorities come
 * from the check-in registry.
 */
public class KeyResolver {
	private final ValueRegistry registry = new CheckInAppRegistry("com.jalvedex.service.");

	/** The group part of the key, shared by every host app. */
	public String resolve(String key) {
		// "g/p" gives "g". A key without a slash is its own group.
		int slash = key.indexOf('/');
		return slash < 0 ? key : key.substring(0, slash);
	}

	public String actionFor(String key) {
		return registry.prefix + resolve(key);
	}

	/** The key that an action of actionFor stands for, in resolved form. */
	String keyOf(String action) {
		// The action must begin with the registry prefix. What remains is only the group, not the
		// full key.
		return action.substring(registry.prefix.length());
	}

	public int priorityOf(String key) {
		// Keys not in the registry get priority 0.
		return registry.accepts(key) ? registry.getValue(key) : 0;
	}
}
