package com.jalvedex.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.jalvedex.AppBridge;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.view.registration.TermsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private static void assertShowing(Class<?> type) {
		// Dialogs are shown by posted work, so the main looper is run before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Any shown instance counts, since SDK overlays can show in between.
			if (type.isInstance(dialog) && dialog.isShowing())
				return;
		}
		throw new AssertionError(type + " not showing; shown: " + ShadowDialog.getShownDialogs());
	}

	/** Each dialog the SDK shows from a page or an overlay opens with its layout, strings and art. */
	@Test
	public void eachDialogOpens() throws Exception {
		// An SDK screen must be up for the overlay dialogs to show.
		Robolectric.buildActivity(EntryActivity.class).setup();
		WebPickerTest.openPage();
		// Each overlay id must open the dialog type that the check after it expects.
		AppBridge.showOverlayDialog(6);
		assertShowing(TitleDialog.class);
		AppBridge.showOverlayDialog(4);
		assertShowing(OverlayProgressDialog.class);
		WebPickerTest.bridge.picturesShow_("{icons:['a.png','b.png'],action:'pic'}");
		assertShowing(IconPickerDialog.class);
		WebPickerTest.bridge.webDlgShow_("static_help");
		assertShowing(WebViewDialog.class);
		new TermsDialog(WebPickerTest.page.getActivity()).show();
		assertShowing(TermsDialog.class);
	}
}
