package com.jalvedex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.base.ChatManagerTest;
import com.jalvedex.server.ServerRule;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactManager2xTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** The web page's "synccontactsimport": the phone's contacts go to the server, with overlay 1 meanwhile. */
	@Test
	public void importSendsThePhoneContacts() {
		ShadowContentResolver contacts = shadowOf(PapayaApp.getApplication().getContentResolver());
		contacts.setCursor(Contacts.CONTENT_URI, row(new String[] { "_id", "display_name" }, "7", "Ann"));
		// "555-12 34" must reach the server as 5551234: separators are dropped.
		contacts.setCursor(Phone.CONTENT_URI, row(new String[] { "data1", "data2" }, "555-12 34", 2));
		contacts.setCursor(Email.CONTENT_URI, row(new String[] { "data1", "data2" }, "ann@mail.test", 1));
		ChatActivityTest.connect(server.get());
		Robolectric.setupActivity(FriendsActivity.class);

		BaseContactManager.getInstance().importContacts();
		// The overlay is shown at once, before the contacts are sent.
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay.isShowing());
		assertEquals("Importing contacts…", ((TextView) overlay.findViewById(ChatActivityTest.id("dialog_message"))).getText().toString());
		// Contacts are read and sent off the calling thread, so poll the server's commands.
		TestWait.until(() -> sent(400) != null);

		// Pairs of slot and value: name in 1, a type-2 phone in 7, a type-1 mail in 14.
		assertEquals("[400, 1, [[1, Ann, 7, 5551234, 14, ann@mail.test]]]", sent(400).toString());
		TestWait.until(() -> !overlay.isShowing());
	}

	/** Phones and mails take their type's slot; a taken slot falls to the first free one; no name gives "Unknown". */
	@Test
	public void fieldsTakeSlotsByType() {
		ShadowContentResolver contacts = shadowOf(PapayaApp.getApplication().getContentResolver());
		String[] columns = { "data1", "data2" };
		// No Contacts cursor here, so the name slot gets "Unknown".
		contacts.setCursor(Phone.CONTENT_URI, rows(columns, new Object[] { "1", 2 }, new Object[] { "2", 2 },
				new Object[] { "3", 1 }, new Object[] { "4", 3 }, new Object[] { "5", 5 }, new Object[] { "6", 4 }));
		contacts.setCursor(Email.CONTENT_URI, rows(columns, new Object[] { "a", 2 }, new Object[] { "b", 2 }));
		// The first type-2 phone takes 7. The second finds 7 taken and drops to 4, the first free
		// phone slot. Mail "a" (type 2) takes 15, and "b" drops to 13. The list is in slot order.
		assertEquals("[1, Unknown, 4, 2, 5, 3, 6, 4, 7, 1, 11, 5, 12, 6, 13, b, 15, a]",
				new ContactManager2x().queryContactInfo(PapayaApp.getApplication(), "7", null).toList().toString());
	}

	private Vector sent(int cmd) {
		// Scans a toArray copy, so commands arriving meanwhile are not seen in this pass. The
		// first match wins.
		for (Vector command : server.get().commands.toArray(new Vector[0])) {
			if (command.get(0).equals(cmd)) {
				return command;
			}
		}
		return null;
	}

	private static RoboCursor row(String[] columns, Object... values) {
		// The single Object[] becomes one row of the Object[][] varargs.
		return rows(columns, values);
	}

	private static RoboCursor rows(String[] columns, Object[]... values) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(columns));
		cursor.setResults(values);
		return cursor;
	}
}
