package com.jalvedex.social.internal;

import android.content.Context;

import com.jalvedex.PapayaApp;

/**
 * Achievements unlocked on this device that the pages have not yet sent, kept as JSON text in
 * the "ppy_social" preferences.
 */
public class Achievements {
	private static final String KEY = "local_unlocked";

	public String getLocalUnlocked() {
		// "[]" when nothing is stored, which is the text of an empty JSON array.
		return PapayaApp.getApplication().getSharedPreferences("ppy_social", Context.MODE_PRIVATE).getString(KEY, "[]");
	}

	public void clearLocalUnlocked() {
		// commit() writes before it returns, so a read right afterwards no longer finds the key.
		PapayaApp.getApplication().getSharedPreferences("ppy_social", Context.MODE_PRIVATE).edit().remove(KEY).commit();
	}
}
