package com.jalvedex.chat;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;

import java.util.Vector;

/**
 * Reads every phone contact through the manager and sends them to the server with the sync kind,
 * as command 400 [kind, [contact fields]...]; the server does the import, export or merge. The
 * overlay of the kind (styles 1-3: importing, exporting, merging) shows meanwhile.
 */
class ContactSyncThread extends Thread {
	private final BaseContactManager manager;
	private final Context context;
	private final int kind;

	ContactSyncThread(BaseContactManager manager, Context context, int kind) {
		this.manager = manager;
		this.context = context;
		this.kind = kind;
		AppBridge.showOverlayDialog(kind);
	}

	@Override
	public void run() {
		Vector contacts = new Vector();
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { "_id", "display_name" }, null, null, null);
		while (cursor.moveToNext()) {
			contacts.add(manager.queryContactInfo(context, cursor.getString(0), cursor.getString(1)).toList());
		}
		cursor.close();
		PapayaApp.notifySocialService(400, Integer.valueOf(kind), contacts);
		AppBridge.dismissOverlay(kind);
	}
}
