/*
 * Holds an unused MediaPlayer field; initialize, called during startup, has an empty body.
 */
package com.jalvedex;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundHelper {
	private static MediaPlayer player = null;
	
	private SoundHelper() {
	}
	
	public static void initialize(Context context) {
	}

}
