/*
 * Click handler that opens the "static_games" page of type "game" through AppBridge, using the
 * manager's base context.
 */
package com.melronia.ggnes;

import android.view.View;

import com.jalvedex.AppBridge;

class StaticGamesClickListener implements View.OnClickListener {
	final RomManager manager;
	StaticGamesClickListener(RomManager manager) { this.manager=manager; }	
	@Override  public void onClick(View v) {
		AppBridge.openPage(manager.getBaseContext(), "static_games", "game");
    }
}
