package com.melronia.ggnes;

import static com.jalvedex.checkin.Overlays.await;
import static com.jalvedex.checkin.Overlays.startedService;
import static com.jalvedex.checkin.Overlays.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.TestWait;
import com.jalvedex.checkin.Overlays;
import com.jalvedex.checkin.ad.AdInfo;
import com.jalvedex.checkin.ad.AdView;
import com.jalvedex.checkin.ad.download.DownloadNotification;
import com.jalvedex.checkin.ad.download.DownloadTask;
import com.jalvedex.checkin.ad.download.PPYDownloadService;
import com.jalvedex.server.ServerRule;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RomManagerTest {
	/**
	 * A fresh server for each test; ads, downloads and reports are read back from it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** The server's ad shows over the launcher; a tap on Wi-Fi downloads the advertised APK and opens the installer. */
	@Test
	public void adOverTheLauncherDownloadsItsApkWhenTapped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] apk = "farm apk".getBytes();
		server.get().addAd("com.example.farm", 1, apk);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// The ad downloads only on Wi-Fi, so the network is set to Wi-Fi before the launcher
		// starts.
		UpdateCheckerTest.useNetwork(ConnectivityManager.TYPE_WIFI, 0);
		Robolectric.buildActivity(RomManager.class).setup();

		AdView ad = await(window(AdView.class), null);
		Overlays.tap(((ViewGroup) ad).getChildAt(0));
		Intent download = await(startedService(PPYDownloadService.class), null);
		// The recorded service start is not run by itself, so the service is built and started
		// here with the intent that was captured.
		Robolectric.buildService(PPYDownloadService.class, download).create().startCommand(0, 1);

		Intent install = await(() -> shadowOf(app).getNextStartedActivity(), null);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The installer must open a file holding exactly the bytes the server sent.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// A first-time device also reports its uninstalled check-in packages with the ad request.
		assertEquals(app.getPackageName(), await(() -> server.get().adReports.isEmpty() ? null
				: server.get().adReports.get(0), null).get("ide"));
	}

	/** An ad shown again while it is up stays one window. */
	@Test
	public void adShownAgainStaysOneWindow() throws Exception {
		AdView ad = new AdView(RuntimeEnvironment.getApplication(), 0);
		ad.setInfo(new AdInfo());
		ad.show();
		ad.show();
		// Two show() calls must still leave the same single window.
		assertEquals(ad, await(window(AdView.class), null));
	}

	/** A download whose first request fails keeps the part and its resume state, and opens no installer. */
	@Test
	public void failedDownloadKeepsThePartToResume() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File part = new File(app.getCacheDir(), "farm.apk");
		Files.write(part.toPath(), "farm".getBytes());
		// The resume state must come back byte for byte unchanged after the failure.
		byte[] state = {8, 0, 0, 0, 4, 0, 0, 0};
		File cfg = new File(part + ".cfg");
		Files.write(cfg.toPath(), state);
		// A path whose first request fails.
		DownloadTask task = new DownloadTask(app, server.get().getBaseUrl() + "download/gone", part.getPath(),
				new DownloadNotification(app), true, 1, 0, null);
		task.execute(100);
		// The task runs in the background, so the test waits for it to finish before checking.
		TestWait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertArrayEquals(state, Files.readAllBytes(cfg.toPath()));
	}

	/** Restarted by the system with no intent (the service is sticky), the download service stops itself. */
	@Test
	public void downloadServiceRestartedWithoutIntentStops() {
		UpdateCheckerTest.useNetwork(ConnectivityManager.TYPE_WIFI, 0);
		PPYDownloadService service = Robolectric.buildService(PPYDownloadService.class).create().get();
		// A null intent is what a sticky service gets when the system restarts it.
		service.onStartCommand(null, 0, 1);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}


	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void firstRunShowsLayoutThenPlayStartsTheGame() throws Exception {
		RomManager launcher = Robolectric.buildActivity(RomManager.class).setup().get();
		launcher.findViewById(R.id.playnow).performClick();
		// The qualifier is changed before DefaultKeyPad is built, so it is created in landscape.
		RuntimeEnvironment.setQualifiers("+land"); // the layout screen turns the device to landscape
		DefaultKeyPad layout = Robolectric.buildActivity(DefaultKeyPad.class, next(launcher, DefaultKeyPad.class)).setup().get();
		// Height goes to x and width to y because the axes swap in landscape. For 800×480, x is
		// 600 and y is 240.
		int x = RomManager.screenHeight * 3 / 4, y = RomManager.screenWidth / 2;
		layout.getWindow().getDecorView().dispatchTouchEvent(
				MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
		// A single touch must finish the layout screen and start the game.
		assertTrue(layout.isFinishing());
		Intent game = next(layout, GamePlayer.class);
		byte[] rom = IoUtils.readStream(launcher.getAssets().open("game.nes"));
		assertArrayEquals(rom, game.getByteArrayExtra("rombytes"));
		// The game gets the ROM bytes themselves and names it by their MD5 in hex.
		assertEquals(IoUtils.md5Hex(rom), GamePlayerTest.play(game).screen.romName);

		// Once a layout is stored, Play skips the layout screen and opens the game by file name.
		launcher.findViewById(R.id.playnow).performClick();
		assertEquals("game.nes", next(launcher, GamePlayer.class).getStringExtra("filename"));
	}
}
