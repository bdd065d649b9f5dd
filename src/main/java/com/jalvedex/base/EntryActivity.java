package com.jalvedex.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.social.internal.SocialSettings;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.StringUtils;
import com.jalvedex.view.TabBarContentView;
import com.jalvedex.view.TabBarView;
import com.jalvedex.web.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The social hub: a tab bar at the bottom, and above it the view of the selected tab's activity,
 * which runs inside this group. Extras: active_tab (tab name), active_tab_url, is_playing and
 * child_url (a page opened on top).
 */
public class EntryActivity extends ActivityGroup {
  /**
   * The order must match the tabs added in onCreate. Each name is both the active_tab value and
   * the badge key of the tab at the same index.
   */
  private static final List TAB_NAMES = Arrays.asList(new String[]{"game", "apps"});

  List tabs = new ArrayList();
  TabBarView tabBar;
  View currentView;
  RelativeLayout contentLayout;
  /** Held here because the badge values keep their listeners weakly. */
  private EntryEventListener eventListener = new EntryEventListener(this);

  /** -1 for an unknown tab name. */
  public static int getTabIndex(String tabName) {
    return TAB_NAMES.indexOf(tabName);
  }

  /** The tab named by the active_tab extra; the first tab when there is none. */
  int getActiveTabIndex() {
    return Math.max(0, getTabIndex(getIntent().getStringExtra("active_tab")));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // AppBridge.registerActivity(this) runs before any view is built.
    AppBridge.registerActivity(this);
    tabs.add(new TabInfo(PapayaApp.getStringByName("tab_game"), WebActivity.class, null, AppConstants.staticGamesDir));
    tabs.add(new TabInfo(AppConstants.tabAppsLabel, WebActivity.class, null, AppConstants.moreAppsTab));

    contentLayout = new EntryLayout(this, this);
    tabBar = new TabBarView(this);
    // The id lets switchTab() place the tab content above the bar.
    tabBar.setId(1);
    TabBarContentView content = tabBar.getContentView();
    for (int i = 0; i < tabs.size(); i++) {
      content.addTab(((TabInfo) tabs.get(i)).name);
    }
    content.listener = new TabSelectListener(this);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // The bar is added first; each tab view is later added above it.
    contentLayout.addView(tabBar, params);
    setContentView(contentLayout);

    // The listener is added before updateBadges(), so no change between the two is missed.
    PapayaApp.getTabBadges().addListener(eventListener);
    updateBadges();
    // This runs last, because switchTab() needs the tab bar and the content layout.
    onIntent();
  }

  private void onIntent() {
    // Every new intent sets this again; a missing extra means false.
    SocialSettings.playing = getIntent().getBooleanExtra("is_playing", false);
    switchTab(getActiveTabIndex());
    String childUrl = getIntent().getStringExtra("child_url");
    if (!StringUtils.isEmpty(childUrl)) {
      AppBridge.openPage(this, childUrl);
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // setIntent() must come before onIntent(), which reads the extras through getIntent();
    // otherwise the extras of the first intent would be used.
    setIntent(intent);
    super.onNewIntent(intent);
    onIntent();
  }

  /**
   * Starts the tab's activity (the active tab with the active_tab_url extra, others with their
   * own url) and shows its view above the tab bar.
   */
  public void switchTab(int index) {
    tabBar.getContentView().setFocusedTab(index);
    TabInfo tab = (TabInfo) tabs.get(index);
    // Only the active tab takes active_tab_url; the other tabs open their own url.
    String url = index == getActiveTabIndex() ? getIntent().getStringExtra("active_tab_url") : null;
    // An empty or missing extra falls back to the tab's own url.
    Intent intent = new Intent(this, tab.activityClass).putExtra("init_url", StringUtils.isEmpty(url) ? tab.url : url);
    // The previous tab's view is taken out before the new one is added, so only one tab view sits
    // above the bar.
    DensityUtils.removeFromParent(currentView);
    // The id is unique per tab index.
    currentView = getLocalActivityManager().startActivity("papaya" + index, intent).getDecorView();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ABOVE, tabBar.getId());
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    contentLayout.addView(currentView, params);
  }

  /** Shows each tab's badge text from PapayaApp.getTabBadges() after its label. */
  void updateBadges() {
    TabBarContentView content = tabBar.getContentView();
    for (int i = 0; i < tabs.size(); i++) {
      // A null badge shows the bare label; "Games" with badge "3" shows "Games (3)".
      String badge = PapayaApp.getTabBadges().getValue((String) TAB_NAMES.get(i), null);
      String label = ((TabInfo) tabs.get(i)).name;
      ((TextView) content.tabs.get(i)).setText(badge == null ? label : label + " (" + badge + ")");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AppBridge.onActivityResumed(this);
  }

  @Override
  protected void onPause() {
    AppBridge.onActivityPaused(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // The listener is removed first, so badge changes stop reaching a destroyed activity.
    PapayaApp.getTabBadges().removeListener(eventListener);
    AppBridge.onActivityDestroyed(this);
    super.onDestroy();
  }
}
