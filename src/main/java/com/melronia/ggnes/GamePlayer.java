package com.melronia.ggnes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.ggnes.nekketsusoccerleague.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class GamePlayer extends Activity {
	NesView screen;
	SharedPreferences prefs;
	View touchArea;
	int keyX, keyY;
	private int orientation;
	private boolean showTouchArea;

	/**
	 * Numeric settings are stored as strings, and each is parsed with the same default as its
	 * preference fallback.
	 */
	private void applySettings() {
		orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setRequestedOrientation(orientation);
		screen.setTurboPeriod(IoUtils.parseIntOrDefault(prefs.getString("turbo_frequency", "5"), 5));
		screen.setTrackballSensitivity(IoUtils.parseIntOrDefault(prefs.getString("trackball_sensitivity", "30"), 30));
		screen.setFpsEnabled(prefs.getBoolean("show_fps", false));
		screen.setAudioPlaying(prefs.getBoolean("sound_switch", true));
		screen.setVolume(IoUtils.parseIntOrDefault(prefs.getString("soft_volume", "2"), 2));
		screen.setAudioEnabled(prefs.getBoolean("sound_detailed", true));
		screen.setFrameSkip(IoUtils.parseIntOrDefault(prefs.getString("frame_skip", "2"), 2));
		screen.setScaleMode(IoUtils.parseIntOrDefault(prefs.getString("screen", "2"), 2));
		screen.setFrameRate(IoUtils.parseIntOrDefault(prefs.getString("speed", "60"), 60));
		showTouchArea = prefs.getBoolean("show_touch_area", true);
		screen.setPalette(prefs.getBoolean("palette_ntsc", true), IoUtils.parseIntOrDefault(prefs.getString("palette_hue", "72"), 72),
				IoUtils.parseIntOrDefault(prefs.getString("palette_tint", "56"), 56));
		// Each button gets a key binding and an optional on-screen point. The point is used only
		// when both its _X and _Y are set, otherwise it is null.
		for (int i = 0; i < NesView.keyNames.length; i++) {
			String key = NesView.keyNames[i];
			screen.keyBindings[i] = prefs.getInt(key, NesView.keyCodes[i]);
			int x = prefs.getInt(key + "_X", -1);
			int y = prefs.getInt(key + "_Y", -1);
			if (x != -1 && y != -1) {
				screen.buttonPoints[i] = new Point(x, y);
			} else {
				screen.buttonPoints[i] = null;
			}
		}
		screen.setTrackballEnabled(prefs.getBoolean("trackball",true));
		screen.setSmoothing(prefs.getBoolean("screen_quality",true));
	}
	public boolean dispatchTouchEvent(MotionEvent event) {
		// In compact layout every touch goes straight to NesView and bypasses the overlay.
		if(RomManager.compactLayout){
			return screen.dispatchTouchEvent(event);
		}else{
			return super.dispatchTouchEvent(event);
		}
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		switch (requestCode) {

		// Request 0 is the Game Genie screen; codes are reloaded whatever result it returns.
		case 0:
			screen.loadGenieCodes();
			break;
		}
	}
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// fullscreen and keep-screen-on window layout flags
			getWindow().addFlags(198016);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		screen = new NesView(this);
		setContentView(R.layout.nesview);
		FrameLayout mFrameLayout = (FrameLayout) findViewById(R.id.gameplayview);
		mFrameLayout.addView(screen);
		touchArea = new ControlLayoutOverlay(this,this);
		if (prefs.getBoolean("show_touch_area", true)) {
			touchArea.setVisibility(View.VISIBLE);
		} else {
			touchArea.setVisibility(View.INVISIBLE);
		}
		mFrameLayout.addView(touchArea);
		screen.setFocusable(true);
		screen.setFocusableInTouchMode(true);
		screen.requestFocus();

		final Intent intent = getIntent();
		// ROM sources are tried in order: raw bytes, then a File, then an asset name flagged as an
		// asset, then a VIEW intent.
		byte[] rom = intent.getByteArrayExtra("rombytes");
		File romFile = (File) intent.getSerializableExtra("rom");
		String romName = intent.getStringExtra("filename");
		boolean romIsAsset = intent.getBooleanExtra("asset", false);
		
		if (rom != null) {
			screen.loadRom(rom);
		} else if (romFile != null) {
			screen.loadRom(romFile);
		} else if (romName != null && romIsAsset) {
			InputStream stream;
			try {
				stream = getAssets().open(romName);
				rom = IoUtils.readStream(stream);
				screen.loadRom(rom);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			final Uri uri = Uri.parse(intent.getDataString());
			// Only file: URIs are loaded; any other scheme leaves no ROM loaded.
			if (uri.getScheme().equals("file"))
				screen.loadRom(new File(uri.getPath()));
		}
		screen.resumeAudio();
	}
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {

		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.save_save_slots)
					.setItems(R.array.state_slots, new SaveStateSlotListener(this)).create();
			break;

		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.load_save_slots)
					.setItems(R.array.state_slots, new LoadStateSlotListener(this)).create();
			break;
		// This dialog asks for confirmation when Back is pressed.
		case 2:
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.downloadtitle)
				.setMessage(R.string.downloadmsg)
				.setNegativeButton(getString(R.string.downloadcancel), new ExitGameClickListener(this))
				.setPositiveButton(getString(R.string.downloadconfirm), new OpenGameListClickListener(this)).create();
			break;
		}

		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gameplayer_menu, menu);
		return true;
	}
	@Override
	public void onDestroy() {
		screen.shutdown();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			// Back opens the confirmation dialog instead of leaving. Other keys return false
			// without calling super.
			if(keyCode==KeyEvent.KEYCODE_BACK)
			{
				showDialog(2);
			    return true;
			}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
		case R.id.setting:
			startActivity(new Intent(this, GamePreference.class));
			return true;
		case R.id.reset:
			screen.reset();
			return true;
		case R.id.load:
			showDialog(1);
			return true;
		case R.id.save:
			showDialog(0);
			return true;
		case R.id.keypad:
			startActivity(new Intent(this, KeypadPreference.class));
			return true;
		case R.id.gamegenie:
			// Request code 0 must match the case in onActivityResult.
			startActivityForResult(new Intent(this, GameGenieActivity.class).putExtra("game",screen.romName), 0);
			return true;
		case R.id.exit:
			finish();
			return true;
		}
		return false;
	}
	@Override
	public void onPause() {
		// Audio pauses before the activity loses the foreground and resumes in onResume.
		screen.pauseAudio();
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		screen.resumeAudio();
	}
	/**
	 * Settings are reapplied every time the window regains focus, so changes made in
	 * GamePreference or KeypadPreference take effect on return. Audio stays paused while menus or
	 * dialogs hold focus.
	 */
	public void onWindowFocusChanged(final boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			applySettings();
			screen.resumeAudio();
			if (prefs.getBoolean("show_touch_area", true)) {
				touchArea.setVisibility(View.VISIBLE);
			} else {
				touchArea.setVisibility(View.INVISIBLE);
			}
		} else {
			screen.pauseAudio();
		}
	}
}
