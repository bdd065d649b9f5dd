/*
 * Holds a check-in title and a description, with any CharSequence description stored through
 * toString and null kept as null.
 */
package com.jalvedex.checkin;

public final class CheckinMessage {
	public String title;
	public String description;
	
	public CheckinMessage(String title, CharSequence description) {
		this.title = title;
		this.description = description == null ? null : description.toString();
	}
}
