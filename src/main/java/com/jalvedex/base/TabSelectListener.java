/*
 * Forwards each tab-bar click, with the clicked index, to the activity's switchTab, which decides
 * what to show.
 */
package com.jalvedex.base;

import com.jalvedex.view.OnTabClickListener;
import com.jalvedex.view.TabBarContentView;

class TabSelectListener implements OnTabClickListener {

  final EntryActivity activity;

  TabSelectListener(EntryActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onTabClicked(TabBarContentView tabBar, int index) {
    activity.switchTab(index);
  }
}
