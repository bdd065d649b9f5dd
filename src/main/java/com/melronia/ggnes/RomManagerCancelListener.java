/*
 * Dialog button handler that stores the ROM manager and does nothing when clicked.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;

class RomManagerCancelListener implements DialogInterface.OnClickListener {
	final RomManager manager;
	RomManagerCancelListener(RomManager manager) { this.manager=manager; }
	@Override  public void onClick(DialogInterface dialog,int id) { }
}
