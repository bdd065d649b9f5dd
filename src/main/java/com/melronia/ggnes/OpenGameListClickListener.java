/*
 * Dialog button handler that dismisses the dialog, then calls AppBridge.openPage with the player's
 * base context to open the static_games page.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;

import com.jalvedex.AppBridge;

class OpenGameListClickListener implements DialogInterface.OnClickListener {
	final GamePlayer player;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		AppBridge.openPage(player.getBaseContext(), "static_games", "game");
	}

	OpenGameListClickListener(GamePlayer gamePlayer) {
		player = gamePlayer;
	}
}
