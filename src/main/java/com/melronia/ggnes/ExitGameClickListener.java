package com.melronia.ggnes;

import android.content.DialogInterface;

class ExitGameClickListener implements DialogInterface.OnClickListener {
	final GamePlayer player;

	ExitGameClickListener(GamePlayer gamePlayer) {
		player = gamePlayer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Shuts down the emulator view before finishing, so emulation stops before the activity
		// goes away.
		player.screen.shutdown();
		dialog.dismiss();
		player.finish();
	}
}
