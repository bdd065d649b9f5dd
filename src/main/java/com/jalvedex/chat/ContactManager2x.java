/*
 * Reads one contact's phone numbers and email addresses from the platform contacts provider into a
 * slot-numbered map wrapped in ContactInfo, and starts syncing on a ContactSyncThread. Slot 1
 * holds the display name, slots 4 to 12 hold phones and slots 13 to 18 hold emails.
 */
package com.jalvedex.chat;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;

import java.util.HashMap;

public class ContactManager2x extends BaseContactManager {
	
	@SuppressWarnings("unchecked")
	final ContactInfo queryContactInfo(Context context, String id, String name) {
		String displayName = name == null ? PapayaApp.getApplication().getString(
				ResourceHelper.getStringId("unknow")) : name;
		HashMap result = new HashMap();
		result.put(Integer.valueOf(1), displayName);
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				null,
				new StringBuilder().append("contact_id").append(" = ")
						.append(id).toString(), null, null);
		while (cursor.moveToNext()) {
			String val = cursor.getString(cursor.getColumnIndex("data1"));
			int type = cursor.getInt(cursor.getColumnIndex("data2"));
			// The data2 type codes map to fixed slots: 1 to 5, 3 to 6, 2 to 7, 5 to 11, 4 to 12,
			// and any other code to 4.
			int i = 4;
			if (type == 1) {
				i = 5;
			} else if (type == 3) {
				i = 6;
			} else if (type == 2) {
				i = 7;
			} else if (type == 5) {
				i = 11;
			} else if (type == 4) {
				i = 12;
			}
			// A taken slot falls back to the first free one from 4 up, so a second type 2 number
			// lands in 4 if that is free; when 4 to 12 are all full the number is dropped.
			if (result.containsKey(new Integer(i))) {
				i = 4;
				while ((i <= 12) && (result.containsKey(new Integer(i)))) {
					i++;
				}
			}
			if (i <= 12) {
				// Dashes and spaces are removed, so "555-12 34" is stored as "5551234".
				val = val.replaceAll("-", "");
				val = val.replaceAll(" ", "");
				result.put(new Integer(i), val);
			}
		}
		cursor.close();
		cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				null,
				new StringBuilder().append("contact_id").append(" = ")
						.append(id).toString(), null, null);
		while (cursor.moveToNext()) {
			String val = cursor.getString(cursor.getColumnIndex("data1"));
			int type = cursor.getInt(cursor.getColumnIndex("data2"));
			// Emails use the same scheme: type 1 goes to 14, type 2 to 15 and others to 13, and
			// clashes move to the first free slot from 13 to 18.
			int i = 13;
			if (type == 1) {
				i = 14;
			} else if (type == 2) {
				i = 15;
			}
			if (result.containsKey(new Integer(i))) {
				i = 13;
				while ((i <= 18) && (result.containsKey(new Integer(i)))) {
					i++;
				}
			}
			if (i <= 18) {
				result.put(new Integer(i), val);
			}
		}
		cursor.close();
		return new ContactInfo(result);
	}

	@Override
	public void startContactSync(int kind) {
		Application ctx = PapayaApp.getApplication();
		new ContactSyncThread(this, ctx, kind).start();
	}

}
