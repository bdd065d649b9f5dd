package com.jalvedex.checkin.data;

import java.net.URLEncoder;

/**
 * One stored check-in or ad event.
 */
public class CheckinEvent {
	long id;
	String type;
	String data;
	long time;
	String source;

	CheckinEvent(long id, String type, String data, long time, String source) {
		this.id = id;
		this.type = type;
		this.data = data;
		this.time = time;
		this.source = source;
	}

	/**
	 * The POST body that uploads this event.
	 */
	public String toRequestString() {
		return "typ=" + URLEncoder.encode(type) + "&dat=" + URLEncoder.encode(String.valueOf(data))
				+ "&tim=" + time + "&ide=" + URLEncoder.encode(source);
	}
}
