package com.jalvedex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.TestWait;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Codec;
import com.jalvedex.web.PPYWebView;
import com.jalvedex.web.TestPages;
import com.jalvedex.web.WebScriptBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The page's pickers, opened as a page opens them, hand the user's choice back to the page as script. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPickerTest.ScriptLog.class)
public class WebPickerTest {
	/** Keeps every script a page is given, not only the last one. */
	@Implements(WebView.class)
	public static class ScriptLog extends ShadowWebView {
		/**
		 * The list is static and shared across tests. Each call to openPage clears it.
		 */
		static final List<String> scripts = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url) {
			// Only script URLs are kept, minus their 11-character "javascript:" prefix.
			if (url.startsWith("javascript:"))
				scripts.add(url.substring(11));
			// The base shadow still records the URL as before.
			super.loadUrl(url);
		}
	}

	/**
	 * These fields are static so CustomDialogTest and DialogsTest can reuse the page opened here.
	 */
	public static PPYWebView page;
	public static WebScriptBase bridge;

	/** A page screen and its page's "Papaya" bridge object; also used by CustomDialogTest. */
	public static void openPage() {
		bridge = TestPages.open("static_home");
		page = bridge.getWebView();
		// The log is cleared after the page opens, so scripts run during opening are not counted.
		ScriptLog.scripts.clear();
	}

	/**
	 * Each test starts on a fresh page with an empty script log.
	 */
	@Before
	public void setUp() throws Exception {
		openPage();
	}

	/** The options picker the page asked for with the config. */
	private static CustomDialog optionsPicker(String config) {
		bridge.selectorShow_(config);
		shadowOf(Looper.getMainLooper()).idle();
		CustomDialog dialog = null; // the picker; an SDK overlay (e.g. updating pages) may show after it
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			// The picker is the CustomDialog whose content's first child is a ListView. If there
			// are several, the last one shown is used.
			if (shown instanceof CustomDialog && ((CustomDialog) shown).findView("dialog_content") instanceof android.view.ViewGroup
					&& ((android.view.ViewGroup) ((CustomDialog) shown).findView("dialog_content")).getChildAt(0) instanceof ListView)
				dialog = (CustomDialog) shown;
		}
		return dialog;
	}

	@Test
	public void optionsPickerSetsValueTextAndCallsAction() {
		CustomDialog dialog = optionsPicker("{options:[{text:'Red',value:'r'},{type:'separator'},{text:'Two',value:2}],"
				+ "valueid:'v',textid:'t',action:'picked'}");
		assertEquals(RuntimeEnvironment.getApplication().getString(ResourceHelper.getStringId("web_selector_title")),
				((TextView) dialog.findView("dialog_title")).getText().toString());
		ListView list = (ListView) ((android.view.ViewGroup) dialog.findView("dialog_content")).getChildAt(0);
		// The separator is also a row, so these three options give three rows.
		assertEquals(3, list.getCount());
		// String values are written quoted and numbers unquoted: v=2 but v='r'. The text is quoted
		// as well.
		shadowOf(list).performItemClick(2);
		// The order is value, then text, then the action called with the value.
		assertEquals(Arrays.asList("v=2", "t='Two'", "picked(2)"), ScriptLog.scripts);
		shadowOf(list).performItemClick(0);
		// The second tap's three scripts come after the first tap's three.
		assertEquals(Arrays.asList("v='r'", "t='Red'", "picked('r')"), ScriptLog.scripts.subList(3, 6));
		assertFalse(dialog.isShowing());
	}

	/** A tap on the options' separator writes nothing to the page and closes the picker. */
	@Test
	public void optionsPickerSeparatorTapWritesNothing() {
		CustomDialog dialog = optionsPicker("{options:[{text:'Red',value:'r'},{type:'separator'}],valueid:'v',textid:'t',"
				+ "action:'picked'}");
		shadowOf((ListView) ((android.view.ViewGroup) dialog.findView("dialog_content")).getChildAt(0)).performItemClick(1);
		// An empty list: the separator writes no script.
		assertEquals(Arrays.asList(), ScriptLog.scripts);
		assertFalse(dialog.isShowing());
	}

	/** The icon grid reuses the first icon's cell for the second as it scrolls: a tap picks the second icon. */
	@Test
	public void iconPickerReusedCellCallsActionWithItsIcon() {
		bridge.picturesShow_("{icons:['a.png','b.png'],action:'pic'}");
		shadowOf(Looper.getMainLooper()).idle();
		IconPickerDialog dialog = null; // as above, an SDK overlay may show after the picker
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof IconPickerDialog)
				dialog = (IconPickerDialog) shown;
		IconPickerDialog picker = dialog;
		// Waits until every request entry is null, meaning the loads have ended. An empty list
		// also passes.
		TestWait.until(() -> Collections.frequency(picker.requests, null) == picker.requests.size());
		GridView grid = (GridView) ((android.view.ViewGroup) picker.findView("dialog_content")).getChildAt(0);
		// The cell made for icon 0 is passed as the view to reuse, so the adapter must rebind it
		// to icon 1.
		View cell = grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid);
		cell.performClick();
		assertEquals(1, ScriptLog.scripts.size());
		// The action gets index 1 and the path ending in b.png. The failure message shows the
		// script that was written.
		assertTrue(ScriptLog.scripts.get(0), ScriptLog.scripts.get(0).matches("pic\\(1, '.*b\\.png'\\)"));
	}

	@Test
	public void datePickerHandsBackOneBasedMonthAndText() {
		// Months are zero-based, as in Android's date picker: initMonth '0' is January.
		bridge.datePickerShow_("{initYear:'2011',initMonth:'0',initDay:'9',title:'When',action:'dated',"
				+ "year:'y',month:'m',day:'d',datetext:'dt'}");
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = null; // as above, an SDK overlay may show after the picker
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
			if (shown instanceof DatePickerDialog)
				dialog = (DatePickerDialog) shown;
		assertEquals(2011, dialog.getDatePicker().getYear());
		// Month 2 here is March, and the page receives 3.
		dialog.updateDate(2012, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The action is called first, then the fields are set. The datetext field is emptied
		// before the formatted date is written.
		assertEquals(Arrays.asList("dated(2012, 3, 5)", "y=2012", "m=3", "d=5", "dt=''", "dt='Mar 5, 2012'"),
				ScriptLog.scripts);
	}

	@Test
	public void mixedInputHandsBackBothTextsOnTheButtonPressed() {
		MixedInputDialog dialog = new MixedInputDialog(page.getActivity(), "h7", page);
		// With single_max_length 5, the typed "hello world" comes back as "hello".
		dialog.onResult(Codec.parseJson("{title:'Post',single_max_length:5,single_text:'hi',text:'body',"
				+ "negative_button:'No',callback:'done'}"));
		dialog.show();
		dialog.singleEditText.setText("hello world");
		((TextView) dialog.findView("dialog_button_negative")).performClick();
		// The arguments are the handle given to the constructor, the code of the pressed button,
		// the single text, the body, and the photo list.
		assertEquals(Arrays.asList("done('h7', 1, 'hello', 'body', '[]')"), ScriptLog.scripts);
		assertFalse(dialog.isShowing());
	}

	/** The camera of the mixed input's photo button is cancelled: the user is told, and no photo is added. */
	@Test
	public void mixedInputPhotoPickCancelledAddsNoPhoto() {
		MixedInputDialog dialog = new MixedInputDialog(page.getActivity(), "h8", page);
		dialog.onResult(Codec.parseJson("{max_photos:2,callback:'done'}"));
		dialog.show();
		dialog.photoUploadButton.performClick();
		CustomDialog chooser = (CustomDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the chooser opens the camera.
		shadowOf((ListView) ((android.view.ViewGroup) chooser.findView("dialog_content")).getChildAt(0)).performItemClick(0);

		ShadowActivity.IntentForResult camera = shadowOf(page.getActivity()).getNextStartedActivityForResult();
		// The camera is started for a result with request code 13, and the cancel below is
		// delivered against that request.
		assertEquals(13, camera.requestCode);
		shadowOf(page.getActivity()).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(RuntimeEnvironment.getApplication().getString(ResourceHelper.getStringId("photo_can")),
				ShadowToast.getTextOfLatestToast());
		// A cancelled pick adds no photo preview.
		assertEquals(0, dialog.photosPreview.getChildCount());
	}
}
