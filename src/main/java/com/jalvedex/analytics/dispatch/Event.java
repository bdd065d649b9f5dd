package com.jalvedex.analytics.dispatch;

/**
 * One tracked event, as stored and sent.
 */
public class Event {
	/**
	 * Not final: it is 0 until LocalEventStore.addEvent() sets the row id.
	 */
	public long id;
	public final String category;
	public final String action;
	public final String label;
	public final int value;
	/**
	 * Milliseconds since the epoch, taken when the event was tracked.
	 */
	public final long time;

	public Event(long id, String category, String action, String label, int value, long time) {
		this.id = id;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		this.time = time;
	}
}
