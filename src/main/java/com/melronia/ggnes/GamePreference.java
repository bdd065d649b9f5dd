package com.melronia.ggnes;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ggnes.nekketsusoccerleague.R;

public class GamePreference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GamePlayer reads these settings when its window regains focus.
		addPreferencesFromResource(R.xml.game_preference);
	}
}
