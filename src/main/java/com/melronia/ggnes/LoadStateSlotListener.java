/*
 * Slot-list dialog handler: the clicked item index is passed as the slot to screen.loadState, and
 * a long toast with state_dont_exist is shown when that returns false.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ggnes.nekketsusoccerleague.R;

class LoadStateSlotListener implements DialogInterface.OnClickListener {
	final GamePlayer player;

	@Override
	public void onClick(DialogInterface dialog, int slot) {
		if (!player.screen.loadState(slot)) {
			Toast.makeText(player, R.string.state_dont_exist, Toast.LENGTH_LONG).show();
		}
	}

	LoadStateSlotListener(GamePlayer gamePlayer) {
		player = gamePlayer;
	}
}
