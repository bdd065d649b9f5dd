package com.melronia.ggnes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.ggnes.nekketsusoccerleague.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomManagerTest {

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void firstRunShowsLayoutThenPlayStartsTheGame() throws Exception {
		RomManager launcher = Robolectric.buildActivity(RomManager.class).setup().get();
		launcher.findViewById(R.id.playnow).performClick();
		RuntimeEnvironment.setQualifiers("+land"); // the layout screen turns the device to landscape
		DefaultKeyPad layout = Robolectric.buildActivity(DefaultKeyPad.class, next(launcher, DefaultKeyPad.class)).setup().get();
		int x = RomManager.screenHeight * 3 / 4, y = RomManager.screenWidth / 2;
		layout.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		assertTrue(layout.isFinishing());
		Intent game = next(layout, GamePlayer.class);
		byte[] rom = IoUtils.readStream(launcher.getAssets().open("game.nes"));
		assertArrayEquals(rom, game.getByteArrayExtra("rombytes"));
		assertEquals(IoUtils.md5Hex(rom), GamePlayerTest.play(game).screen.romName);

		launcher.findViewById(R.id.playnow).performClick();
		assertEquals("game.nes", next(launcher, GamePlayer.class).getStringExtra("filename"));
	}
}
