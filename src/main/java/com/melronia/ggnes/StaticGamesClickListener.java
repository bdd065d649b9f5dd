package com.melronia.ggnes;

import android.view.View;

import com.jalvedex.a_2;

class StaticGamesClickListener implements View.OnClickListener {
	final RomManager manager;
	StaticGamesClickListener(RomManager m) { manager=m; }	
	@Override  public void onClick(View v) {
		a_2.a(manager.getBaseContext(), "static_games", "game");
    }
}
