/*
 * Click handler that starts the GamePreference activity, with the owning RomManager serving as the
 * Intent's context.
 */
package com.melronia.ggnes;

import android.content.Intent;
import android.view.View;

class OpenPreferenceClickListener implements View.OnClickListener {
	final RomManager owner;

	@Override
	public void onClick(View view) {
		owner.startActivity(new Intent(owner, GamePreference.class));
	}

	OpenPreferenceClickListener(RomManager manager) {
		owner = manager;
	}
}
