/*
 * Touch listener that highlights a RomManager image button while it is held: on ACTION_DOWN it
 * sets a highlight color, and on ACTION_UP it resets the color to 0.
 */
package com.melronia.ggnes;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

class PlayButtonTouchHighlighter implements View.OnTouchListener {
	final RomManager owner;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageButton button = (ImageButton) view;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			button.setBackgroundColor(-1203134);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			button.setBackgroundColor(0);
		}
		// Returning false leaves the event unconsumed, so the button still gets its press handling
		// and click after the highlight.
		return false;
	}

	PlayButtonTouchHighlighter(RomManager manager) {
		owner = manager;
	}
}
