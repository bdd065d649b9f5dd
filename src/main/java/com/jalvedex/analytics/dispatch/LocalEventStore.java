package com.jalvedex.analytics.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Events waiting for upload, kept in a small database.
 */
public class LocalEventStore {
	private final SQLiteDatabase db;

	public LocalEventStore(Context context) {
		// Mode 0 is a private database of this app.
		db = context.openOrCreateDatabase("ppy_analytics.db", 0, null);
		// AUTOINCREMENT keeps ids growing, so ordering by id gives the order in which events were
		// added.
		db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "category TEXT, action TEXT, label TEXT, value INTEGER, time INTEGER)");
	}

	/**
	 * Synchronized because the tracker and the dispatch thread share one store.
	 */
	public synchronized void addEvent(Event event) {
		ContentValues values = new ContentValues();
		values.put("category", event.category);
		values.put("action", event.action);
		values.put("label", event.label);
		values.put("value", event.value);
		values.put("time", event.time);
		// insert() returns -1 when the row could not be written.
		event.id = db.insert("events", null, values);
	}

	public synchronized Event[] getEvents() {
		Cursor c = db.query("events", new String[] { "id", "category", "action", "label", "value",
				"time" }, null, null, null, null, "id", "1000");
		Event[] events = new Event[c.getCount()];
		// The cursor starts before the first row, so moveToNext() also reads the first one.
		for (int i = 0; c.moveToNext(); i++) {
			events[i] = new Event(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
					c.getInt(4), c.getLong(5));
		}
		c.close();
		return events;
	}

	public synchronized void removeEvent(long id) {
		db.delete("events", "id=?", new String[] { String.valueOf(id) });
	}
}
