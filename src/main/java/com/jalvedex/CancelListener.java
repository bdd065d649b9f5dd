/*
 * Only dismisses the dialog; AppBridge uses it for the exit dialog's "no" button.
 */
package com.jalvedex;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}			
}
