/*
 * Full-screen landscape activity showing two promoted apps. Each app has an image and a download
 * button that open the store page for one package name. Pressing Back finishes the activity and
 * moves on. If no key layout is saved yet, it stores a default one and opens the key-pad screen.
 * Otherwise it loads the selected ROM from assets and starts the player with its bytes.
 */
package com.melronia.ggnes;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ggnes.nekketsusoccerleague.R;

import java.io.IOException;

public class downloadApp extends Activity {
	private SharedPreferences prefs;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow()
			.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.download_app_layout);
		
		// The image and button for the same app share one package name, so both open the same
		// page.
		findViewById(R.id.farmimg).setOnClickListener(new OpenMarketClickListener(this, "com.jalvedex.papayamarketfarm"));
		findViewById(R.id.downloadfarm).setOnClickListener(new OpenMarketClickListener(this, "com.jalvedex.papayamarketfarm"));
		findViewById(R.id.downloadfish).setOnClickListener(new OpenMarketClickListener(this, "com.jalvedex.papayamarketPapafish"));
		findViewById(R.id.fishimg).setOnClickListener(new OpenMarketClickListener(this, "com.jalvedex.papayamarketPapafish"));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {

	        // finish() only marks the activity to close; the code below still runs and starts the
	        // next screen.
	        setResult(keyCode);
	        finish();
			AssetManager am = getAssets();
			{  
				prefs = PreferenceManager.getDefaultSharedPreferences(this);
	            // Only the Up key's saved position is tested. If either coordinate is missing, all
	            // eight positions are rewritten.
	            if (prefs.getInt(NesView.keyNames[0]+"_X",-1)==-1 || prefs.getInt(NesView.keyNames[0]+"_Y",-1)==-1)
		            {
		                // no saved layout yet: store the default button positions
		                int height = RomManager.screenWidth;
		                // In landscape the code uses RomManager.screenWidth as the vertical size
		                // and screenHeight as the horizontal one.
		                int width = RomManager.screenHeight;
		                SharedPreferences.Editor editor = prefs.edit();
		                int ySpacing = 2;
		                // The D-pad is centred a quarter from the bottom. With height 480, padY is
		                // 360 and Up/Down sit 2*touchRadius+2 above and below it. With width 800,
		                // padX is 100.
		                int upY = height*3/4 - NesView.touchRadius*2 - ySpacing;
		                int downY = height*3/4 + NesView.touchRadius*2 + ySpacing;
		                int padY = height*3/4;
		                int padX = width/8;
		                int xSpacing = 2;
		                // Left and Right sit sideTouchRadius plus 2 to either side of the pad's
		                // column.
		                int leftX = width/8 - NesView.sideTouchRadius - xSpacing;
		                int rightX = width/8 + NesView.sideTouchRadius + xSpacing;
		                editor.putInt(NesView.keyNames[0]+"_X",padX);
		                editor.putInt(NesView.keyNames[0]+"_Y",upY);
		                editor.putInt(NesView.keyNames[1]+"_X",padX);
		                editor.putInt(NesView.keyNames[1]+"_Y",downY);
		                editor.putInt(NesView.keyNames[2]+"_X",leftX);
		                editor.putInt(NesView.keyNames[2]+"_Y",padY);
		                editor.putInt(NesView.keyNames[3]+"_X",rightX);
		                editor.putInt(NesView.keyNames[3]+"_Y",padY);
		                // Select and Start flank the middle of the screen, 5 px above the Down
		                // row.
		                editor.putInt(NesView.keyNames[6]+"_X",width/2 - NesView.touchRadius - xSpacing);
		                editor.putInt(NesView.keyNames[6]+"_Y",downY - 5);
		                editor.putInt(NesView.keyNames[7]+"_X",width/2 + NesView.touchRadius + xSpacing);
		                editor.putInt(NesView.keyNames[7]+"_Y",downY - 5);
		                // A sits right of B near the right edge. With width 800, A is at
		                // 700+touchRadius+2 and B at 700-touchRadius-2.
		                editor.putInt(NesView.keyNames[4]+"_X",width - padX + NesView.touchRadius + xSpacing);
		                editor.putInt(NesView.keyNames[4]+"_Y",downY);
		                editor.putInt(NesView.keyNames[5]+"_X",width - padX - NesView.touchRadius -xSpacing);
		                editor.putInt(NesView.keyNames[5]+"_Y",downY);
		                // commit() writes to storage before returning, ahead of launching the
		                // key-pad screen.
		                editor.commit();
		                startActivity (new Intent(this, DefaultKeyPad.class));
	            }

				else
					try{
						// Reads the whole asset named by RomManager.romFileName and passes it as
						// the "rombytes" extra. On IOException the trace is printed and no player
						// starts.
						startActivity (new Intent(this, GamePlayer.class).putExtra("rombytes", IoUtils.readStream(am.open(RomManager.romFileName))));
					}
					catch (IOException ex) {
						ex.printStackTrace();
					}}



        }


	        // Back is always reported as handled; other keys go to the default handling.
	        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	    
	    
	}

}
