package com.jalvedex.social;

/**
 * One locally kept score; time is in seconds since the epoch.
 */
public class ScoreRecord {
	public final int score;
	/**
	 * Seconds, not milliseconds: currentTimeMillis() / 1000.
	 */
	public final long time;

	public ScoreRecord(int score, long time) {
		this.score = score;
		this.time = time;
	}
}
