/*
 * Dialog button handler with an empty onClick; the manager it receives is only stored.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;

class RomManagerDismissListener implements DialogInterface.OnClickListener {
	final RomManager manager;
	RomManagerDismissListener(RomManager manager) { this.manager=manager; }
	@Override  public void onClick(DialogInterface dialog,int id) { }
}
