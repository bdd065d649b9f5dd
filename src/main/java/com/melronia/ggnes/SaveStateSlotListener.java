/*
 * Slot-list dialog handler: the clicked item index is passed as the slot to screen.saveState, and
 * a long toast with save_state_fail is shown when that returns false.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ggnes.nekketsusoccerleague.R;

class SaveStateSlotListener implements DialogInterface.OnClickListener {
	final GamePlayer player;

	@Override
	public void onClick(DialogInterface dialog, int slot) {
		if (!player.screen.saveState(slot)) {
			Toast.makeText(player, R.string.save_state_fail, Toast.LENGTH_LONG).show();
		}
	}

	SaveStateSlotListener(GamePlayer gamePlayer) {
		player = gamePlayer;
	}
}
