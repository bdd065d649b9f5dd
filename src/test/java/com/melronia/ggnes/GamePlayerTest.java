package com.melronia.ggnes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.base.EntryActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test writes its settings into the default preferences before play(), or before sending
 * window focus again, because those are the points at which the tests expect the player to read
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePlayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	/** Starts the bundled game the way RomManager does once a control layout is stored, and focuses it. */
	static GamePlayer play() {
		// The asset flag is what makes the file name load the bundled game: without it the screen
		// opens with no ROM, as romNameWithoutAssetFlagOpensTheScreenWithNoGame shows.
		return play(new Intent(RuntimeEnvironment.getApplication(), GamePlayer.class).putExtra("filename", "game.nes")
				.putExtra("asset", true));
	}

	static GamePlayer play(Intent intent) {
		// Window focus is given at once, since focus is when the player picks up its settings (see
		// the focus calls after a settings change below).
		return Robolectric.buildActivity(GamePlayer.class, intent).setup().windowFocusChanged(true).get();
	}

	/** Advances the clock one step at a time and lets the emulation thread run what is due. */
	static void frames(GamePlayer player, int steps) {
		for (int i = 0; i < steps; i++) {
			// 17 ms is about one frame at 60 per second, so 30 steps give about 30 frames at the
			// default speed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
			// Main-clock ticks only post work; idling the emulation looper makes the frames that
			// are due actually run before the next step.
			shadowOf(player.screen.emulation.getLooper()).idle();
		}
	}

	/**
	 * Assumes the menu item opens a dialog; otherwise this returns whatever dialog was shown last.
	 */
	private static AlertDialog menuDialog(GamePlayer player, int item) {
		shadowOf(player).clickMenuItem(item);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void romNameWithoutAssetFlagOpensTheScreenWithNoGame() {
		GamePlayer player = play(new Intent(app, GamePlayer.class).putExtra("filename", "game.nes"));
		assertNull(player.screen.romName);
	}

	@Test
	public void boundKeyMovesThePlayer() {
		prefs.edit().putInt("KEY_RIGHT", KeyEvent.KEYCODE_L).commit();
		GamePlayer player = play();
		// The value is read only after a few frames, and masked to 0..255 as an unsigned byte.
		frames(player, 3);
		int x = player.screen.core.ram[0] & 255;
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_L));
		frames(player, 10);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_L));
		frames(player, 5);
		// Ten held frames must move exactly ten: one per frame, with nothing carried over after
		// the key is released.
		assertEquals(x + 10, player.screen.core.ram[0] & 255);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void overlayDrawsControlsAndHidesBySetting() {
		// The A control is placed at 100,100, so 100,110 falls on its drawing and 200,110 stays
		// transparent (0).
		prefs.edit().putInt("KEY_A_X", 100).putInt("KEY_A_Y", 100).commit();
		GamePlayer player = play();
		assertEquals(View.VISIBLE, player.touchArea.getVisibility());
		// NATIVE graphics mode makes draw() produce real pixels that can be read back.
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		player.touchArea.draw(new Canvas(bitmap));
		assertNotEquals(0, bitmap.getPixel(100, 110));
		assertEquals(0, bitmap.getPixel(200, 110));

		prefs.edit().putBoolean("show_touch_area", false).commit();
		player.onWindowFocusChanged(true);
		assertEquals(View.INVISIBLE, player.touchArea.getVisibility());
	}

	@Test
	public void saveThenLoadSlotAndMissingSlot() {
		GamePlayer player = play();
		frames(player, 5);
		int saved = player.screen.core.frame;
		// Row 1 is saved here and row 2 never is, so loading row 2 must show state_dont_exist.
		shadowOf(menuDialog(player, R.id.save)).clickOnItem(1);
		frames(player, 5);
		assertNotEquals(saved, player.screen.core.frame);

		shadowOf(menuDialog(player, R.id.load)).clickOnItem(1);
		// Loading restores the frame counter to its value at save time.
		assertEquals(saved, player.screen.core.frame);
		shadowOf(menuDialog(player, R.id.load)).clickOnItem(2);
		assertEquals(app.getString(R.string.state_dont_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickKeysSaveAndLoadTheFirstSlot() {
		prefs.edit().putInt("KEY_QUICK_SAVE", KeyEvent.KEYCODE_F).putInt("KEY_QUICK_LOAD", KeyEvent.KEYCODE_G).commit();
		GamePlayer player = play();
		frames(player, 5);
		int saved = player.screen.core.frame;
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F));
		frames(player, 5);
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G));
		assertEquals(saved, player.screen.core.frame);
		// The quick save must have written slot 0, the one the quick keys use.
		assertTrue(player.screen.loadState(0));
	}

	@Test
	public void turboPulsesAndTrackballStepsOnce() {
		prefs.edit().putInt("KEY_TURBO_A", KeyEvent.KEYCODE_T).commit();
		GamePlayer player = play();
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_T));
		int on = 0;
		for (int i = 0; i < 20; i++) {
			frames(player, 1);
			// Bit 16 of pad is A. Dividing by 16 turns it into 0 or 1, so 'on' counts the frames
			// with A pressed.
			on += (player.screen.core.pad & 16) / 16;
		}
		assertEquals(10, on); // A for 5 frames, released for 5, with the default period 5

		int x = player.screen.core.ram[0] & 255;
		// A trackball move of 0.5 on x must give exactly one step right.
		player.dispatchTrackballEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0.5f, 0, 0));
		frames(player, 5);
		assertEquals(x + 1, player.screen.core.ram[0] & 255);
	}

	@Test
	public void gameGenieCodeAddedRefusedToggledAndApplied() {
		GamePlayer player = play();
		shadowOf(player).clickMenuItem(R.id.gamegenie);
		Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
		GameGenieActivity genie = Robolectric.buildActivity(GameGenieActivity.class, intent).setup().get();
		// The five-letter code must be refused with add_error. The lower-case one is stored
		// upper-cased, so the list ends with a single "SXIOPO".
		for (String code : new String[] { "SXIOP", "sxiopo" }) {
			shadowOf(genie).clickMenuItem(R.id.add);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.genie_edit)).setText(code);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs the positive button's handler before the next dialog opens.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.add_error), ShadowToast.getTextOfLatestToast());
		assertEquals("SXIOPO", genie.getListView().getItemAtPosition(0));
		assertEquals(1, genie.getListView().getCount());

		// -1 is RESULT_OK; returning from the list is what makes the player apply the codes.
		shadowOf(player).receiveResult(intent, -1, null);
		assertEquals(0xAD, player.screen.core.read(0x91D9)); // SXIOPO: $91D9 reads $AD
		// A click toggles the code off, which the list shows with a leading '-'. After the next
		// result the address reads 0 again, its value without the code.
		shadowOf(genie.getListView()).performItemClick(0);
		assertEquals("-SXIOPO", genie.getListView().getItemAtPosition(0));
		shadowOf(player).receiveResult(intent, -1, null);
		assertEquals(0, player.screen.core.read(0x91D9));
	}

	@Test
	public void speedSettingPacesTheCore() {
		GamePlayer player = play();
		int start = player.screen.core.frame;
		frames(player, 30);
		// The delta of 1 allows one frame of slack for where the clock starts.
		assertEquals(30, player.screen.core.frame - start, 1);

		shadowOf(player).clickMenuItem(R.id.setting);
		Intent intent = shadowOf(player).getNextStartedActivity();
		GamePreference settings = Robolectric.buildActivity(GamePreference.class, intent).setup().get();
		((EditTextPreference) settings.findPreference("speed")).setText("30");
		// Focus is sent again so that the player reads the changed speed.
		player.onWindowFocusChanged(true);
		start = player.screen.core.frame;
		frames(player, 30);
		assertEquals(15, player.screen.core.frame - start, 1);
	}

	@Test
	public void backAsksForMoreGamesOrQuits() {
		GamePlayer player = play();
		// Both answers are tried in turn. Together they must open the game tab of EntryActivity
		// and leave the player finishing.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(app.getString(R.string.downloadmsg), shadowOf(dialog).getMessage());
			dialog.getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent games = shadowOf(app).getNextStartedActivity();
		assertEquals(EntryActivity.class.getName(), games.getComponent().getClassName());
		assertEquals("game", games.getStringExtra("active_tab"));
		assertTrue(player.isFinishing());
	}
}
