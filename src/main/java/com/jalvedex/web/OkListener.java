package com.jalvedex.web;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;

import com.jalvedex.PapayaApp;

/**
 * Confirm button of startApiSMS: sends the SMS; the result comes back as the broadcast
 * "papayamobile.ct.sms.send" to the script's MessageReceiver.
 */
class OkListener implements DialogInterface.OnClickListener {
	final WebScriptBase script;
	final String content;
	final String number;

	OkListener(WebScriptBase script, String content, String number) {
		this.script = script;
		this.content = content;
		this.number = number;
	}

	public void onClick(DialogInterface dialog, int which) {
		// Request code 0 and flags 0 reuse any matching PendingIntent. Only the action string has
		// to match the receiver's filter.
		PendingIntent sent = PendingIntent.getBroadcast(PapayaApp.getApplication(), 0,
				new Intent("papayamobile.ct.sms.send"), 0);
		// The delivery intent is null, so only the "sent" result comes back.
		SmsManager.getDefault().sendTextMessage(number, null, content, sent, null);
		dialog.dismiss();
	}
}
