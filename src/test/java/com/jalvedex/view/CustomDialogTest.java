package com.jalvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	private static CustomDialog smsPrompt() {
		// The prompt opens through the page's bridge, so WebPickerTest.openPage must run first.
		WebPickerTest.bridge.startApiSMS("10086", "TD", "Pay by SMS", "Send one SMS?", "Send", "Cancel");
		return (CustomDialog) ShadowDialog.getLatestDialog();
	}

	private static String text(CustomDialog dialog, String id) {
		return ((TextView) dialog.findView(id)).getText().toString();
	}

	/** A page's SMS prompt shows its texts; Cancel drops the result receiver, Send sends the SMS. */
	@Test
	public void callerTextsShowAndButtonsCallBack() throws Exception {
		WebPickerTest.openPage();
		// This is the action of the result receiver the prompt registers while it is up.
		Intent sent = new Intent("papayamobile.ct.sms.send");
		CustomDialog dialog = smsPrompt();
		assertTrue(dialog.isShowing());
		assertEquals("Pay by SMS|Send one SMS?|Send|Cancel", text(dialog, "dialog_title") + "|"
				+ text(dialog, "dialog_message") + "|" + text(dialog, "dialog_button_positive") + "|"
				+ text(dialog, "dialog_button_negative"));
		// Exactly one receiver is registered while the prompt shows, and Cancel must unregister
		// it.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
		dialog.findView("dialog_button_negative").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());
		// Cancel sends no SMS.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// A new prompt is opened, because Cancel closed the first one.
		smsPrompt().findView("dialog_button_positive").performClick();
		assertEquals("10086", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The first argument of startApiSMS is the destination and the second is the message text.
		assertEquals("TD", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
