/*
 * Click handler for choosing a ROM. With more than one entry in RomManager.romLabels it shows a
 * list dialog and hands the choice to RomSelectListener; with one or none it calls
 * startGameOrKeySetup directly.
 */
package com.melronia.ggnes;

import android.app.AlertDialog;
import android.view.View;

class RomChooserClickListener implements View.OnClickListener {
	final RomManager owner;

	@Override
	public void onClick(View view) {
		if (RomManager.romLabels.length > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(owner);
			builder.setItems(RomManager.romLabels, new RomSelectListener(
					this));
			builder.show();
		} else {
			owner.startGameOrKeySetup();
		}
	}

	RomChooserClickListener(RomManager manager) {
		owner = manager;
	}
}
