package com.melronia.ggnes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.io.IOException;

public class DefaultKeyPad extends Activity {
	private boolean launched=false;
	private View contentView;
	SharedPreferences prefs;
	int touchX;
	int touchY;
	int buttonX, buttonY;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// fullscreen window layout flags
		getWindow().addFlags(197888);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		contentView = new DefaultKeyPadView(this,this);
		setContentView(contentView);

    }
	public void handleTouch(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = (int) event.getX();
				touchY = (int) event.getY();
				// The hit box is within 40 px of three quarters of screenHeight on x, and within
				// diagonalTouchRadius of half screenWidth on y. For example, a screenHeight of 800
				// accepts x from 561 to 639.
				if(touchX > RomManager.screenHeight*3/4-40&&touchX<RomManager.screenHeight*3/4+40&&touchY>RomManager.screenWidth/2-NesView.diagonalTouchRadius&&touchY<(RomManager.screenWidth/2+NesView.diagonalTouchRadius)){
					// finish() only schedules closing, so the startActivity below still runs.
					this.finish();
					AssetManager assets =getAssets();
					
					try {
						// The whole ROM is read into memory and passed as the "rombytes" extra,
						// which GamePlayer checks first.
						startActivity(new Intent(this,GamePlayer.class).putExtra("rombytes", IoUtils.readStream(assets.open(RomManager.romFileName))));
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		}
	}
	/**
	 * The centre key starts the game, Menu returns KEYCODE_UNKNOWN, and any other key is returned
	 * as the result. Every key is consumed, Back included.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
		{
			this.setResult(keyCode);
			this.finish();
			AssetManager assets =getAssets();
			
			try {
				startActivity(new Intent(this,GamePlayer.class).putExtra("rombytes", IoUtils.readStream(assets.open(RomManager.romFileName))));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			if(keyCode==KeyEvent.KEYCODE_MENU){
				this.setResult(KeyEvent.KEYCODE_UNKNOWN);
			}else{
				this.setResult(keyCode);
			}
			this.finish();
		}
	    return true;
	}
}
