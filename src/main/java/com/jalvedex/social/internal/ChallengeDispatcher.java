package com.jalvedex.social.internal;

import com.jalvedex.social.Challenge;
import com.jalvedex.utils.ObservableModel;

/**
 * Tells the host's listeners that a challenge was accepted; they read it with
 * getAcceptedChallenge.
 */
public class ChallengeDispatcher extends ObservableModel {
	private static final ChallengeDispatcher instance = new ChallengeDispatcher();
	private Challenge acceptedChallenge;

	public static ChallengeDispatcher getInstance() {
		return instance;
	}

	public void notifyChallengeAccepted(Challenge challenge) {
		// Stored before notifying, so listeners read the new challenge. It stays until the next
		// one replaces it.
		acceptedChallenge = challenge;
		notifyChanged();
	}

	public Challenge getAcceptedChallenge() {
		return acceptedChallenge;
	}
}
