/*
 * Adapts ChangeListener to EntryActivity: each change event, cast to TabBadgeValues, makes the
 * activity refresh its badges, and the listener always returns false.
 */
package com.jalvedex.base;

import com.jalvedex.utils.ChangeEvent;
import com.jalvedex.utils.ChangeListener;

class EntryEventListener implements ChangeListener {

  final EntryActivity activity;

  EntryEventListener(EntryActivity activity) {
    this.activity = activity;
  }

  public boolean onEvent(TabBadgeValues evt) {
    activity.updateBadges();
    return false;
  }

  @Override
  public boolean onChange(ChangeEvent evt) {
    return onEvent((TabBadgeValues)evt);
  }
}
