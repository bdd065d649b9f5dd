package com.jalvedex.social.internal;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.social.ScoreRecord;
import com.jalvedex.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The scores of one leaderboard kept on this device, as a JSON array of [score, time] pairs in
 * the "ppy_social" preferences.
 */
public class Leaderboard {
	private final String name;

	Leaderboard(String name) {
		this.name = name;
	}

	/**
	 * The best scores first, at most limit of them.
	 */
	public List<ScoreRecord> getLocalScores(int limit) {
		// A missing preference reads as "[]", so a board with no stored scores gives an empty
		// list.
		List<ScoreRecord> scores = new ArrayList<ScoreRecord>();
		String text = PapayaApp.getApplication().getSharedPreferences("ppy_social", Context.MODE_PRIVATE).getString("scores_" + name, "[]");
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				JSONArray pair = array.getJSONArray(i);
				scores.add(new ScoreRecord(pair.getInt(0), pair.getLong(1)));
			}
		} catch (JSONException e) {
			// A malformed entry stops the parse there; the pairs read before it are still sorted
			// and returned.
			Logger.error(e, "Bad local scores of " + name);
		}
		Collections.sort(scores, new Comparator<ScoreRecord>() {
			@Override
			public int compare(ScoreRecord a, ScoreRecord b) {
				// Highest score first; the time in each pair plays no part in the order.
				return b.score - a.score;
			}
		});
		// A limit above the count returns every score. The result is a view of the sorted list.
		return scores.subList(0, Math.min(limit, scores.size()));
	}
}
