/*
 * Closes the dialog, then shuts the app down through PapayaApp.shutdown.
 */
package com.jalvedex;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		PapayaApp.shutdown();
	}
}
