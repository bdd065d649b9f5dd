/*
 * Launcher activity that measures the display, scales the on-screen control sizes, wires the menu
 * buttons and checks for an update. startGameOrKeySetup writes a default touch layout and opens
 * the keypad setup screen on first run; otherwise it starts GamePlayer with the bundled ROM asset.
 * A poll thread is started on each resume and interrupted on pause and destroy. The ROM folder is
 * read from the "path" preference on create and written back on destroy.
 */
package com.melronia.ggnes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Display;

import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.PapayaApp;
import com.jalvedex.service.PapayaService;
import com.jalvedex.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RomManager extends Activity implements com.jalvedex.checkin.ad.AdListener, Runnable {
	private SharedPreferences prefs;
	private File romDir;
	private File[] romFiles = null;
	private boolean pathMissing;
	public static final String[] romPaths = new String[] {
		};
	public static final String[] romLabels = new String[] {
		};
	/**
	 * Display size, 320x480 until onCreate measures it. KeyBindingActivity and this class derive
	 * default control positions from these values.
	 */
	public static int screenWidth = 320;
	public static int screenHeight = 480;
	private NesView nesView;
	private boolean active = true;
	public static boolean compactLayout = false;

	private static final int ABOUT_DIALOG = 0;
	/**
	 * Asset name passed to GamePlayer as "filename", with "asset" set to true.
	 */
	public static  String romFileName = "game.nes";
		private static boolean firstLaunch = true;
	private static final int DOWNLOAD_DIALOG = 1;
	private Thread pollThread;
	/**
	 * Queue shared with the poll thread and also its lock. Code that adds to it must synchronize
	 * on it and call notify to wake the thread.
	 */
	private HashMap pendingRequests = new HashMap();
	private Handler uiHandler;
	com.jalvedex.checkin.ad.AdView adView = new com.jalvedex.checkin.ad.AdView(PapayaApp.getApplication(), 0);
	private UpdateController updateController;

	/**
	 * Moves queued requests to a private map; the wait returns when pendingRequests is notified,
	 * and an interrupt while sleeping or waiting ends the thread.
	 */
	@Override
	public void run() {
		try {
			// Delays the first poll after onResume. An interrupt during this sleep, such as an
			// immediate onPause, ends the thread before it waits.
			Thread.sleep(100);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
			return;
		}
		HashMap activeRequests = new HashMap();
		while (true) {
			synchronized (pendingRequests) {
				// wait releases the lock while blocked. After a wakeup that finds the map still
				// empty, the loop copies nothing and waits again.
				if (pendingRequests.size() == 0) {
					try {
						pendingRequests.wait();
					} catch (InterruptedException ex) {
						return;
					}
				}
				for (Iterator it = pendingRequests.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					activeRequests.put(entry.getKey(), entry.getValue());
				}
				pendingRequests.clear();
			}
		}
	}

	final void startGameOrKeySetup() {
		// First, see if the user has run the app before
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int savedUpX = prefs.getInt( NesView.keyNames[0] + "_X", -1);
		int savedUpY = prefs.getInt( NesView.keyNames[0] + "_Y", -1);
		// Missing either coordinate of the up key counts as a first run.
		if (savedUpX == -1 || savedUpY == -1) {
			// If not, store the default layout and take them to the keypad setup screen
			SharedPreferences.Editor prefs_edit = prefs.edit();
			int upY, downY, leftX, rightX, padX, padY;
			
			// Same default layout as KeyBindingActivity. For example, on 720x1280 with touchRadius
			// 56 and sideTouchRadius 67: padY = 540, upY = 426, downY = 654, padX = 160, leftX =
			// 91 and rightX = 229.
			upY = screenWidth*3/4 - 2*NesView.touchRadius - 2;
			downY = screenWidth*3/4 + 2*NesView.touchRadius + 2;
			leftX = screenHeight/8 - NesView.sideTouchRadius - 2;
			rightX = screenHeight/8 + NesView.sideTouchRadius + 2;
			padX = screenHeight/8;
			padY = screenWidth*3/4;
			prefs_edit.putInt( NesView.keyNames[0] + "_X", padX);
			prefs_edit.putInt( NesView.keyNames[0] + "_Y", upY );  // up
			prefs_edit.putInt( NesView.keyNames[1] + "_X", padX);
			prefs_edit.putInt( NesView.keyNames[1] + "_Y", downY );  // down
			prefs_edit.putInt( NesView.keyNames[2] + "_X", leftX);
			prefs_edit.putInt( NesView.keyNames[2] + "_Y", padY );    // left
			prefs_edit.putInt( NesView.keyNames[3] + "_X", rightX);
			prefs_edit.putInt( NesView.keyNames[3] + "_Y", padY);    // right
			prefs_edit.putInt( NesView.keyNames[6] + "_X", screenHeight/2 - NesView.touchRadius - 2);
			prefs_edit.putInt( NesView.keyNames[6] + "_Y", downY - 5);
			prefs_edit.putInt( NesView.keyNames[7] + "_X", screenHeight/2 + NesView.touchRadius + 2);
			prefs_edit.putInt( NesView.keyNames[7] + "_Y", downY - 5);
			prefs_edit.putInt( NesView.keyNames[4] + "_X", (screenHeight - padX + NesView.touchRadius + 2));
			prefs_edit.putInt( NesView.keyNames[4] + "_Y", downY);
			prefs_edit.putInt( NesView.keyNames[5] + "_X", (screenHeight - padX - NesView.touchRadius - 2));
			prefs_edit.putInt( NesView.keyNames[5] + "_Y", downY);
		
			prefs_edit.commit();
			// After the defaults are stored, the user goes to the keypad screen instead of the
			// game. The game starts only on a later call, once the up key has coordinates.
			startActivity(new Intent(this, DefaultKeyPad.class));
		} else {
			// If so, continue to the game
			getAssets();

			try {
				Intent intent = new Intent(this, GamePlayer.class);
				intent.putExtra("filename", romFileName);
				intent.putExtra("asset",true);

				startActivity(intent);
			} catch (Exception e) {
				// A failure to start GamePlayer is printed and swallowed, so the user stays on
				// this screen.
				e.printStackTrace();
			}
		}
	}

	private void applyAppTitle() {
		setTitle(getString(R.string.app_name));
	}

	private void loadStoragePath() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// When no path has been saved, external storage is used if it is mounted, even read-only,
		// and the filesystem root otherwise.
		pathMissing = !prefs.contains("path");

		if (pathMissing) {
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)
			    || storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				romDir = Environment.getExternalStorageDirectory();
			} else {
				romDir = new File("/");
			}
		} else {
			romDir = new File(prefs.getString("path", "/"));
		}

		applyAppTitle();
	}

	private void savePathPreference() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("path", romDir.getAbsolutePath());
		editor.commit();
	}

	@Override
	public void onAdReady(com.jalvedex.checkin.ad.AdInfo ad) {
		Logger.info("showing ad");
		if (getWindow() != null) {
			// Posting through uiHandler, which was created in onCreate, runs the ad display on the
			// UI thread. The window check skips the post when the activity has no window.
			uiHandler.post(new AdDisplayRunnable(this, ad));
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Removes the listener added in onCreate, so ads no longer reach a finishing activity.
		com.jalvedex.checkin.ad.AdManager.getInstance().removeListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		com.jalvedex.social.SocialHelper.initialize();
		uiHandler = new Handler();
		com.jalvedex.checkin.ad.AdManager.getInstance().addListener(this);
		com.jalvedex.checkin.ad.AdManager.getInstance().dispatchAd();
		startService(new Intent(this.getApplicationContext(), PapayaService.class));
		setContentView(R.layout.rommanagerlayout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Scales the radii by whichever ratio to the 320x480 base is smaller, so the controls fit
		// both axes. For example, 720x1280 gives 2.25 against 2.67, so the width is used and
		// touchRadius = 25*720/320 = 56 after integer division.
		if((float)screenWidth/320.0f > (float)screenHeight/480.0f){
			NesView.touchRadius = 25*screenHeight/480;
			NesView.diagonalTouchRadius = 20*screenHeight/480;
			NesView.sideTouchRadius = 30*screenHeight/480;
		}else{
			NesView.touchRadius = 25*screenWidth/320;
			NesView.diagonalTouchRadius = 20*screenWidth/320;
			NesView.sideTouchRadius = 30*screenWidth/320;
		}
		findViewById(R.id.playnow).setOnClickListener(new RomChooserClickListener(this));
		findViewById(R.id.playnow).setOnTouchListener(new PlayButtonTouchHighlighter(this));
		findViewById(R.id.moregame).setOnTouchListener(new MoreGamesTouchHighlighter(this));
		findViewById(R.id.gamesetting).setOnTouchListener(new ButtonTouchHighlighter(this));
		findViewById(R.id.gamesetting).setOnClickListener(new OpenPreferenceClickListener(this));
		findViewById(R.id.moregame).setOnClickListener(new StaticGamesClickListener(this));
		
		nesView = new NesView(this, false);
		loadStoragePath();
		firstLaunch = false;

		updateController = new UpdateController(this);
		updateController.checkForUpdate();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		// Ids other than the two below yield a null dialog.
		switch (id) {
			case ABOUT_DIALOG:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.about_title);

				builder.setMessage(R.string.about_content);
				builder.setPositiveButton(R.string.about_ok,
				                          new RomManagerDismissListener(this));

				dialog = builder.create();
			break;
			case DOWNLOAD_DIALOG:
				builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.download);
				builder.setMessage(R.string.download_detail);
				builder.setPositiveButton(R.string.about_ok,
				                          new RomManagerCancelListener(this));

				dialog = builder.create();
			break;
		}

		return dialog;
	}

	@Override
	public void onDestroy() {
		// Interrupting a thread that already ended after onPause has no effect. savePathPreference
		// then stores romDir, so the next loadStoragePath finds "path" set.
		pollThread.interrupt();
		savePathPreference();
		updateController.stopUpdateService();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		pollThread.interrupt();
		super.onPause();
	}

	@Override
	public void onResume() {
		// A new thread is created on each resume, because a Java thread cannot be restarted after
		// it ends.
		pollThread = new Thread(this);
		pollThread.start();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
