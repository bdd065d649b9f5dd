package com.jalvedex.analytics.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.jalvedex.utils.Logger;

import org.apache.http.message.BasicHttpRequest;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Uploads a batch: each event is one pipelined GET request, at most batchSize per round;
 * every 200 reply drops the head event (see ManagerCallback). After a 500/503 it waits a random,
 * doubling time. Up to 5 rounds, then the tracker is told on the main thread.
 */
public class DispatchTask implements Runnable {
	/**
	 * Each 200 reply polls the head of this list, so the list order must match the order in which
	 * requests are sent.
	 */
	private final LinkedList<Event> events = new LinkedList<Event>();
	private final DispatchThread thread;

	public DispatchTask(DispatchThread thread, Event[] batch) {
		this.thread = thread;
		Collections.addAll(events, batch);
	}

	public Event poll() {
		return events.poll();
	}

	@Override
	public void run() {
		thread.currentTask = this;
		// Upper bound of the random wait, in seconds.
		long backoff = 2;
		for (int round = 0; round < 5 && !events.isEmpty(); round++) {
			try {
				if (thread.statusCode == 500 || thread.statusCode == 503) {
					// The fraction is cut to whole seconds before scaling. A bound of 2 waits 0 or
					// 1 s, 4 waits 0–3 s, and the cap of 256 waits up to 255 s.
					Thread.sleep((long) (Math.random() * backoff) * 1000L);
					backoff = Math.min(backoff * 2, 256);
				}
				// Reset before the round, so only a 500/503 from this round triggers the next
				// wait.
				thread.statusCode = 200;
				// Only the first n events go out. Acknowledged ones leave the head, so the next
				// round starts with the rest.
				int n = Math.min(thread.batchSize, events.size());
				for (int i = 0; i < n; i++) {
					// A null category or action makes encode() throw, which ends the task through
					// the catch below.
					BasicHttpRequest request = new BasicHttpRequest("GET", toPath(events.get(i)));
					request.addHeader("Host", AnalyticsConfig.HOST.toHostString());
					thread.sender.sendRequest(request);
				}
				thread.sender.receiveResponses();
				thread.lastDispatchTime = System.currentTimeMillis();
			} catch (Exception e) {
				Logger.warn("analytics dispatch failed: %s", e);
				// Closing drops a half-read pipeline; the remaining rounds are skipped.
				thread.sender.close();
				break;
			}
		}
		thread.currentTask = null;
		// The tracker is told on the main thread, after currentTask is cleared.
		new Handler(Looper.getMainLooper()).post(new DispatchFinisher());
	}

	private String toPath(Event e) throws java.io.UnsupportedEncodingException {
		return "/analytics/event?key=" + URLEncoder.encode(thread.appKey, "UTF-8") + "&cat="
				+ URLEncoder.encode(e.category, "UTF-8") + "&act=" + URLEncoder.encode(e.action, "UTF-8")
				+ "&lab=" + URLEncoder.encode(String.valueOf(e.label), "UTF-8") + "&val=" + e.value
				+ "&tim=" + e.time;
	}
}
