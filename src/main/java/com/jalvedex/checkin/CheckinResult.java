/*
 * Turns a check-in server reply in JSON into a result object. The constructor is private, so parse
 * is the only way to build one. Every field is read with opt calls, so missing keys fall back to
 * defaults instead of throwing.
 */
package com.jalvedex.checkin;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinResult {

	private int score;

	private CheckinResult() {
	};

	private String title;

	private int checkinCount = 0;

	private int topCheckinTimes = 0;

	private String gamePackage = null;

	private JSONObject checkinDetails;

	private JSONObject gameInfo;

	private JSONObject userInfo;

	public String getGamePackage() {
		return gamePackage;
	}

	public void setGamePackage(String gamePackage) {
		this.gamePackage = gamePackage;
	}

	/**
	 * Returns null for null input or text that is not valid JSON, because result is assigned only
	 * after the JSONObject is built. For {"checkin":{"details":{"score":5}}} the score is 5; if
	 * "checkin" has no "details" the score is 0.
	 */
	public static CheckinResult parse(String json) {

		CheckinResult result = null;

		if (json != null) {
			try {
				JSONObject obj = new JSONObject(json);
				result = new CheckinResult();
				result.html = obj.optString("html", "");

				result.resultCode = obj.optInt("res", -1);

				// The raw "checkin" object is kept in checkinDetails as well as being read for the
				// score.
				JSONObject details = result.checkinDetails = obj.optJSONObject("checkin");
				if (details != null) {
					JSONObject d = details.optJSONObject("details");
					if (d != null)
						result.score = d.optInt("score", 0);
					else
						result.score = 0;
				}

				result.gameInfo = obj.optJSONObject("game");
				result.userInfo = obj.optJSONObject("user");
				result.title = obj.optString("title");

				if (result.gameInfo != null) {
                    // These values are filled only when a "game" object is present; without one
                    // they keep their defaults of 0 and null.
                    result.topCheckinTimes = result.gameInfo.optInt("top_checkin_times");
                    result.gamePackage = result.gameInfo.optString("package");
                }

                if (result.userInfo != null) {
                    result.checkinCount = result.userInfo.optInt("checkins");
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

	private int resultCode;

	private String html;

	public String getHtml() {
		return html;
	}

	public int getStatus() {
		return 1;
	}

	public int getScore() {
		return score;
	}

	public String getTitle() {
		return title;
	}
}
