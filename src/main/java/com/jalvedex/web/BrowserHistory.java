package com.jalvedex.web;

import java.util.LinkedList;

import org.json.JSONArray;

/**
 * A controller's page history as the page script sees it: the URLs, oldest first; the current
 * page is the last.
 */
public class BrowserHistory {
	private final LinkedList entries;

	public BrowserHistory(LinkedList entries) {
		// The given list is wrapped, not copied; changes on either side are seen by both.
		this.entries = entries;
	}

	public int getCount() {
		return entries.size();
	}

	public int getIndex() {
		// -1 when the history is empty.
		return entries.size() - 1;
	}

	public JSONArray toJson() {
		JSONArray array = new JSONArray();
		for (Object entry : entries)
			array.put(String.valueOf(((HistoryEntry) entry).getUrl()));
		return array;
	}

	/** Releases and drops the entries from index on. */
	public void clearFrom(int index) {
		// Removes from the newest end: with 5 entries, clearFrom(3) releases entries 4 and 3. A
		// negative index removes nothing; 0 empties it.
		while (entries.size() > index && index >= 0) {
			((HistoryEntry) entries.removeLast()).release();
		}
	}
}
