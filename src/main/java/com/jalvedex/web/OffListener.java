package com.jalvedex.web;

import android.content.DialogInterface;

import com.jalvedex.PapayaApp;

/**
 * Cancel button of startApiSMS: no SMS is sent, so the result receiver goes away.
 */
class OffListener implements DialogInterface.OnClickListener {
	final WebScriptBase script;

	OffListener(WebScriptBase script) {
		this.script = script;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The null check and the cleared field keep a second cancel from unregistering the same
		// receiver twice, which throws.
		if (script.messageReceiver != null) {
			PapayaApp.getApplication().unregisterReceiver(script.messageReceiver);
			script.messageReceiver = null;
		}
	}
}
