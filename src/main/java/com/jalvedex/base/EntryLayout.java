/*
 * RelativeLayout that passes window focus changes only to the activity's current tab view, if
 * there is one, without running the default dispatch.
 */
package com.jalvedex.base;

import android.content.Context;
import android.widget.RelativeLayout;

class EntryLayout extends RelativeLayout {

  final EntryActivity activity;

  EntryLayout(EntryActivity activity, Context context) {
    super(context);
    this.activity = activity;
  }

  @Override
  public void dispatchWindowFocusChanged(boolean hasFocus) {
    if (activity.currentView != null) {
      activity.currentView.dispatchWindowFocusChanged(hasFocus);
    }
  }
}
