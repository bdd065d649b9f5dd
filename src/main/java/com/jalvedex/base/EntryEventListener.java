package com.jalvedex.base;

import com.jalvedex.utils.Observable;
import com.jalvedex.utils.ObservableListener;

class EntryEventListener implements ObservableListener {

  final EntryActivity activity;

  EntryEventListener(EntryActivity a) {
    activity = a;
  }

  /**
   * Always returns false after refreshing badges.
   */
  public boolean onEvent(TabBadgeValues evt) {
    activity.updateBadges();
    return false;
  }

  @Override
  public boolean onEvent(Observable evt) {
    // The cast assumes this listener only receives TabBadgeValues events.
    return onEvent((TabBadgeValues)evt);
  }
}
