package com.jalvedex.analytics;

import android.content.Context;

import com.jalvedex.analytics.dispatch.DispatchThread;
import com.jalvedex.analytics.dispatch.Event;
import com.jalvedex.analytics.dispatch.LocalEventStore;

/**
 * Event tracker: each event is stored, then the stored events are uploaded by the dispatch thread.
 * Events tracked before init() are dropped.
 */
public class AnalyticsTracker {
	private static AnalyticsTracker instance;
	private final LocalEventStore store;
	private final DispatchThread thread;
	private boolean dispatching;

	private AnalyticsTracker(Context context) {
		store = new LocalEventStore(context);
		thread = new DispatchThread(store, context.getPackageName(), "");
		// The dispatch thread starts with the tracker, so there is only one thread per process.
		thread.start();
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two trackers, each with its own
	 * thread.
	 */
	public static synchronized void init(Context context) {
		if (instance == null) {
			// The application context is kept, so the tracker holds no activity.
			instance = new AnalyticsTracker(context.getApplicationContext());
		}
	}

	public static AnalyticsTracker getInstance() {
		return instance;
	}

	public static void trackEvent(String category, String action, String label, int value) {
		if (instance != null) {
			// Id 0 is a placeholder; addEvent() replaces it with the row id.
			instance.store.addEvent(new Event(0, category, action, label, value,
					System.currentTimeMillis()));
			// Every event tries an upload at once; dispatch() does nothing while a batch is in
			// flight.
			instance.dispatch();
		}
	}

	public static void trackPage(String page) {
		trackEvent("page", "view", page, 1);
	}

	/**
	 * Hands the stored events to the dispatch thread unless an upload is running.
	 */
	public synchronized void dispatch() {
		// Until the thread's handler exists, events only wait in the store for a later dispatch.
		if (!dispatching && thread.handler != null) {
			Event[] events = store.getEvents();
			if (events.length > 0) {
				// This stays true until onDispatchFinished(). Stored events are read again on
				// every call, so without the flag the same batch would be queued twice.
				dispatching = true;
				thread.enqueue(events);
			}
		}
	}

	public synchronized void onDispatchFinished() {
		dispatching = false;
	}
}
