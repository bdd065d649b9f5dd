/*
 * Dialog button handler whose click performs no action; it only keeps a reference to the activity.
 */
package com.melronia.ggnes;

import android.content.DialogInterface;

class GenieNoopListener implements DialogInterface.OnClickListener {
	final GameGenieActivity activity;
	GenieNoopListener(GameGenieActivity activity) { this.activity=activity; }
	public void onClick(DialogInterface dialog, int id) {
		//empty
		//it just does absolutely nothing

	}
}
