/*
 * Gives a pressed ImageView a faint dark tint and removes it on release or cancel. It returns
 * false, so the view's own touch handling, including click listeners, still receives every event.
 */
package com.jalvedex.checkin;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class PressHighlightListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_UP and ACTION_CANCEL clear the filter, so a cancelled touch leaves no tint.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The cast assumes this listener is only attached to ImageViews; any other view would
            // throw ClassCastException.
            ImageView iv = (ImageView) v;
            // An alpha of 50 out of 255 is about 20% opacity, and SRC_ATOP tints only the image's
            // opaque pixels.
            iv.setColorFilter(Color.argb(50, 12, 12, 12), PorterDuff.Mode.SRC_ATOP);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ImageView iv = (ImageView) v;
            iv.clearColorFilter();
        }
        return false;
    }

    PressHighlightListener(CheckinDialog d) {
        super();
        this.dialog = d;
    }

    final CheckinDialog dialog;
}
