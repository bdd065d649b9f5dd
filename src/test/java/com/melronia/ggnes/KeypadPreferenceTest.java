package com.melronia.ggnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Binds a key and moves an on-screen control through the settings screens, then checks that
 * GamePlayer plays both.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadPreferenceTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * The last request made by the keypad screen, kept so the binding screen's result can be
	 * handed back with the same intent.
	 */
	private IntentForResult started;

	/** Taps the row of one control in the keypad screen and opens the binding screen it asks for. */
	private KeyBindingActivity bindingScreen(KeypadPreference keypad, String key) {
		ListView list = keypad.getListView();
		// Rows are matched to the preference by identity. If no row matches, nothing is started
		// and building the binding screen fails.
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) == keypad.findPreference(key))
				shadowOf(list).performItemClick(i);
		started = shadowOf(keypad).getNextStartedActivityForResult();
		return Robolectric.buildActivity(KeyBindingActivity.class, started.intent).setup().get();
	}

	private static void touch(Activity activity, int action, int x, int y) {
		activity.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void keyBoundAndControlMovedAreStoredAndPlayed() {
		KeypadPreference keypad = Robolectric.buildActivity(KeypadPreference.class).setup().get();
		KeyBindingActivity binding = bindingScreen(keypad, "KEY_A");
		// The binding screen's result does not reach the keypad screen by itself, so it is passed
		// back by hand.
		binding.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L));
		shadowOf(keypad).receiveResult(started.intent, shadowOf(binding).getResultCode(), shadowOf(binding).getResultIntent());
		assertEquals(KeyEvent.KEYCODE_L, prefs.getInt("KEY_A", 0));

		binding = bindingScreen(keypad, "KEY_B");
		// The control is dragged, and the stored spot is where the finger lifts (150,80), not
		// where it went down. The screen's result stays canceled.
		touch(binding, MotionEvent.ACTION_DOWN, 100, 60);
		touch(binding, MotionEvent.ACTION_MOVE, 140, 70);
		touch(binding, MotionEvent.ACTION_UP, 150, 80);
		assertEquals(150, prefs.getInt("KEY_B_X", -1));
		assertEquals(80, prefs.getInt("KEY_B_Y", -1));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(binding).getResultCode());

		GamePlayer player = GamePlayerTest.play();
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L));
		touch(player, MotionEvent.ACTION_DOWN, 150, 80);
		GamePlayerTest.frames(player, 1);
		// 16 is A and 32 is B. A key press and a touch on B's moved spot must combine in one
		// frame.
		assertEquals(16 | 32, player.screen.core.pad); // A by the key, B by the moved control
	}

	@Test
	public void quickSaveCannotBePlacedOnScreenAndKeepsTheLayout() {
		// A already sits at 150,80. Dropping quick save there must store nothing for it, keep the
		// binding screen open and leave A where it was.
		prefs.edit().putInt("KEY_UP_X", 60).putInt("KEY_UP_Y", 188).putInt("KEY_A_X", 150).putInt("KEY_A_Y", 80).commit();
		KeypadPreference keypad = Robolectric.buildActivity(KeypadPreference.class).setup().get();
		KeyBindingActivity binding = bindingScreen(keypad, "KEY_QUICK_SAVE");
		touch(binding, MotionEvent.ACTION_UP, 150, 80);
		assertFalse(prefs.contains("KEY_QUICK_SAVE_X"));
		assertFalse(binding.isFinishing());
		assertEquals(150, prefs.getInt("KEY_A_X", -1));
	}
}
