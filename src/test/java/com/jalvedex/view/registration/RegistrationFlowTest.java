package com.jalvedex.view.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.view.WebPickerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A page asks for the blocking sign-up dialog (the bridge's showRegistrationDialog), on a thread of its own with a
 * looper as the WebView's bridge thread is. The user's steps run inside the dialog's message loop on that thread; the
 * bridge call returns the dialog's result.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationFlowTest {
	@Rule
	public ServerRule server = new ServerRule();
	private final List<String> shown = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		WebPickerTest.openPage();
	}

	/**
	 * The page's call with the steps queued first, to run once the dialog is laid out on its thread as it is before the
	 * user's first try; the main looper runs meanwhile.
	 */
	private static int fromPage(Runnable steps) {
		// The thread writes its result into an array, since a lambda can't assign a local; -1
		// stays if the call never returns a value.
		int[] result = {-1};
		Thread bridgeThread = new Thread(() -> {
			// The handlers in later() post to this thread's looper, which the dialog's blocking
			// loop then runs.
			Looper.prepare();
			// These steps are queued before the blocking call, so they run inside the dialog's own
			// message loop on this thread.
			when(() -> ShadowDialog.getLatestDialog().getWindow().getDecorView().isLaidOut(), steps);
			result[0] = WebPickerTest.bridge.showRegistrationDialog(3, 1);
		});
		bridgeThread.start();
		// The thread ends only once the dialog has returned, so this waits up to 20000 ms for the
		// user's steps to close it.
		TestWait.until(() -> !bridgeThread.isAlive(), 20000);
		return result[0];
	}

	private static void later(Runnable step) {
		new Handler(Looper.myLooper()).post(step);
	}

	/** Waits inside the loop, letting its other messages run, until the condition holds, then runs next. */
	private static void when(BooleanSupplier condition, Runnable next) {
		later(() -> {
			if (condition.getAsBoolean()) {
				next.run();
			} else {
				// Each retry is posted again rather than looped in place, so the dialog's other
				// messages run between polls, 5 ms apart.
				SystemClock.sleep(5);
				when(condition, next);
			}
		});
	}

	private static <T extends Dialog> T latest(Class<T> type) {
		return type.cast(ShadowDialog.getLatestDialog());
	}

	private static void enter(BaseRegistrationDialog dialog, String account, String accountId, String password,
			String passwordId, String buttonId) {
		((TextView) dialog.findViewByName(accountId)).setText(account);
		((TextView) dialog.findViewByName(passwordId)).setText(password);
		((TextView) dialog.findViewByName(buttonId)).performClick();
	}

	/** Waits (inside the loop) for the dialog's message, records it and a spinner still over it, then runs next. */
	private void whenMessage(BaseRegistrationDialog dialog, Runnable next) {
		when(() -> dialog.validationView.getText().length() > 0, () -> {
			// The expected messages carry no " (spinner)" suffix, so the check also proves that no
			// spinner is left over a message.
			shown.add(dialog.validationView.getText() + (dialog.progressDialog.isShowing() ? " (spinner)" : ""));
			// Clearing the text makes the next whenMessage wait for a fresh message instead of
			// seeing this one again.
			dialog.validationView.setText("");
			next.run();
		});
	}

	private static AwayLoginDialog logIn(String name, String password) {
		((TextView) latest(RegistrationDialog.class).findViewByName("awayButton")).performClick();
		((View) latest(AwayDialog.class).findViewByName("papayaButton")).performClick();
		AwayLoginDialog login = latest(AwayLoginDialog.class);
		enter(login, name, "unBox", password, "pwBox", "loginButton");
		return login;
	}

	@Test
	public void registerThenLogInWithTheNewAccount() throws Exception {
		assertEquals(2, fromPage(() -> enter(latest(RegistrationDialog.class), "newbie", "accountBox", "s3cret",
				"passwordBox", "confirmButton")));
		assertEquals("s3cret", server.get().findAccount("newbie").password);

		assertEquals(4, fromPage(() -> logIn("newbie", "s3cret")));
	}

	@Test
	public void emptyNameTakenNameAndWrongPasswordShowTheirMessages() throws Exception {
		server.get().addAccount("olduser", "right");
		assertEquals(5, fromPage(() -> {
			RegistrationDialog dialog = latest(RegistrationDialog.class);
			enter(dialog, "", "accountBox", "pw", "passwordBox", "confirmButton");
			whenMessage(dialog, () -> {
				View accountBox = (View) dialog.findViewByName("accountBox");
				// Nothing is clicked here: moving focus from the account box to the password box
				// is what brings the taken-name message.
				accountBox.requestFocus();
				((TextView) accountBox).setText("olduser");
				((View) dialog.findViewByName("passwordBox")).requestFocus();
				// Back on the registration dialog ends the blocking call, which gives 5.
				whenMessage(dialog, () -> whenMessage(logIn("olduser", "wrong"), dialog::onBackPressed));
			});
		}));
		assertEquals(PapayaApp.getStringByName("userNameEmpty") + "|The name olduser is taken|Wrong password",
				String.join("|", shown));
		assertTrue(server.get().requests.stream().noneMatch(r -> r.get("request").endsWith("json_b")));
	}
}
