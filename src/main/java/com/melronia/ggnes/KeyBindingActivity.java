/*
 * Full-screen landscape screen for placing one on-screen control or binding it to a hardware key,
 * named by the "key" extra. Touches update touchX/touchY and invalidate the view while dragging.
 * Lifting the finger saves the position under the name plus "_X"/"_Y" and closes the screen. A key
 * press instead returns its code as the activity result, and the back key cancels. Default
 * positions for the pad and buttons are written first if none exist.
 */
package com.melronia.ggnes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class KeyBindingActivity extends Activity {
	SharedPreferences prefs;
	
    String keyName;
    /**
     * Current finger position; it starts at the saved position for keyName, or -1 when none was
     * saved.
     */
    int    touchX, touchY;
    boolean touching = false;
	private View view;

	// Stores the default on-screen positions of the direction pad and the buttons.
	public void saveDefaultKeyMap(){
		// Y values are derived from screenWidth and X values from screenHeight. For example, with
		// 320x480, touchRadius 25 and sideTouchRadius 30: padY = 240, upY = 188, downY = 292, padX
		// = 60, leftX = 28 and rightX = 92.
		int  screenWidth = RomManager.screenWidth;
		int  screenHeight = RomManager.screenHeight;
		SharedPreferences.Editor prefs_edit = prefs.edit();
		int upY, downY, leftX, rightX, padX, padY;
		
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
		// keyNames[6] and [7] sit either side of the horizontal centre, 5 px above the down key;
		// with 480 and radius 25 they get x = 213 and 267.
		prefs_edit.putInt( NesView.keyNames[6] + "_X", screenHeight/2 - NesView.touchRadius - 2);
		prefs_edit.putInt( NesView.keyNames[6] + "_Y", downY - 5);
		prefs_edit.putInt( NesView.keyNames[7] + "_X", screenHeight/2 + NesView.touchRadius + 2);
		prefs_edit.putInt( NesView.keyNames[7] + "_Y", downY - 5);
		// keyNames[4] and [5] mirror the pad on the far side; with padX 60 and radius 25 they get
		// x = 447 and 393.
		prefs_edit.putInt( NesView.keyNames[4] + "_X", (screenHeight - padX + NesView.touchRadius + 2));
		prefs_edit.putInt( NesView.keyNames[4] + "_Y", downY);
		prefs_edit.putInt( NesView.keyNames[5] + "_X", (screenHeight - padX - NesView.touchRadius - 2));
		prefs_edit.putInt( NesView.keyNames[5] + "_Y", downY);
	
		prefs_edit.commit();
	}
    public void handleTouch(MotionEvent evt) {
    	final int action = evt.getAction();
    	// These two entries can only be bound to a hardware key, so touches on them only show a
    	// notice as the finger goes down, and nothing is saved.
    	if(keyName.equals("KEY_QUICK_SAVE") || keyName.equals("KEY_QUICK_LOAD")) {
    		if(action == MotionEvent.ACTION_DOWN)
    			Toast.makeText(this, "快速保存 和 快速读取 请绑定到按键", Toast.LENGTH_LONG).show();
    	} else if(action == MotionEvent.ACTION_DOWN) {
        	touchX  = (int) evt.getX();
        	touchY  = (int) evt.getY();
        	touching = true;
        	view.invalidate();
        } else if (action == MotionEvent.ACTION_MOVE) {
        	touchX  = (int) evt.getX();
        	touchY  = (int) evt.getY();
        	view.invalidate();
        } else if (action == MotionEvent.ACTION_UP) {
        	SharedPreferences.Editor editor_edit = prefs.edit();
        	editor_edit.putInt( keyName + "_X", (int) evt.getX());
             editor_edit.putInt( keyName + "_Y", (int) evt.getY());
             editor_edit.commit();
             // RESULT_CANCELED here means the caller's result handler receives no key code, so a
             // touch placement never changes a hardware key binding.
             setResult(RESULT_CANCELED);
             finish();
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(197888);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        Intent intent = getIntent();
		keyName = intent.getStringExtra("key");
		// -1 on both axes of the up key means no layout was ever saved, so the whole default
		// layout is written first.
		touchX  = prefs.getInt(keyName + "_X", -1);
    	touchY  = prefs.getInt(keyName + "_Y", -1);
    	if(prefs.getInt(NesView.keyNames[0] + "_X", -1) == -1 && prefs.getInt(NesView.keyNames[0] + "_Y", -1) == -1) {
    		saveDefaultKeyMap();
    	}
        view = new KeyBindingOverlayView(this, this);
        setContentView(view);
	}

	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode!= KeyEvent.KEYCODE_BACK){
			 if(keyCode == KeyEvent.KEYCODE_MENU){
				 keyCode = 0;
			 }
		      Intent intent = new Intent();
		      intent.putExtra("keyCode", keyCode);
		      this.setResult(RESULT_OK, intent);
		 }else{
			 setResult(RESULT_CANCELED);
		 }
	     finish();
	     return true;
	    }
}
