/*
 * Tab host activity built on EntryActivity: each tab runs its own activity inside a
 * LocalActivityManager under the id "papaya" plus its index, started with an init_url extra. That
 * activity's window view is placed in contentLayout above the tab bar. onResume and tab clicks
 * both go through switchTab, which reuses a running tab activity when its url is unchanged and
 * restarts it otherwise. Key presses go first to the current tab's activity; finishing also stops
 * audio recording and notifies AppBridge.
 */
package com.jalvedex.base;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvedex.AppBridge;
import com.jalvedex.utils.AudioRecorder;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

/**
 * Tab menu activity
 *
 */
public class CheckinWebActivity extends EntryActivity {

  private String initialUrl = null;

  @Override
  public void switchTab(int index) {
    // Indexes outside the tab list are ignored, so a stale click or active index does nothing.
    if (index < 0 || index >= tabs.size())
      return;

    tabBar.getContentView().setFocusedTab(index);
    LocalActivityManager lam = getLocalActivityManager();

    // record old tab id.
    String oldTabId = lam.getCurrentId();
    String newTabId = "papaya" + index;

    // The tab already shown is left alone unless it is the active tab, whose url may have changed
    // through a new intent.
    if (oldTabId != null && oldTabId.equals(newTabId) && (index != getActiveTabIndex()))
      return;

    Intent intent = new Intent(this, ((TabInfo) tabs.get(index)).activityClass);
    String initUrl = null;
    // Only the active tab takes its url from the launching intent's active_tab_url extra; an empty
    // or missing one falls back to the tab's own url.
    if (getActiveTabIndex() == index) {
      initUrl = getIntent().getStringExtra("active_tab_url");
    }

    if (StringUtils.isEmpty(initUrl)) {
      initUrl = ((TabInfo) tabs.get(index)).url;
    }
    // set init url.
    intent.putExtra("init_url", initUrl);

    // A tab activity already created under this id keeps the url it was started with; prevUrl
    // stays null when the tab has never been opened.
    Activity activity = lam.getActivity(newTabId);
    String prevUrl = null;
    if (activity != null) {
      Intent prevIntent = activity.getIntent();
      prevUrl = prevIntent.getStringExtra("init_url");
    }

    Logger.info("init url: %s ; prev url : %s", initUrl, prevUrl);
    // Example: tab 2 is active, the intent carries url B and papaya2 was started with A, so the
    // tab is started again with CLEAR_TOP to load B instead of resuming A.
    if (!initUrl.equals(prevUrl)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    } else {
      // The same url on the tab already shown needs no restart.
      if (newTabId.equals(oldTabId))
        return;
    }

    Window window = lam.startActivity(newTabId, intent);
    // The old view is detached and hidden before the new one is added, so only one tab's view sits
    // in contentLayout.
    DensityUtils.removeFromParent(currentView);
    if (currentView != null) {
      currentView.setVisibility(View.GONE);
    }

    currentView = window.getDecorView();

    currentView.setVisibility(View.VISIBLE);
    currentView.requestFocus();

    // Full width and wrap height, pinned to the top and kept above the tab bar.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ABOVE, tabBar.getId());
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    this.contentLayout.addView(currentView, params);
  }


  @Override
  public void finish() {
    AudioRecorder.stop();
    super.finish();

    AppBridge.onEntryFinished();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    LocalActivityManager mgr = getLocalActivityManager();
    Activity currentActivity = mgr.getCurrentActivity();
    // The tab's activity handles the key first; only keys it declines are treated here.
    if (currentActivity != null && currentActivity.onKeyDown(keyCode, event)) {
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    } else if (keyCode == KeyEvent.KEYCODE_HOME) {
      Intent home = new Intent("android.intent.action.MAIN");
      home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      home.addCategory("android.intent.category.HOME");
      startActivity(home);
    } else {
      // Back and home are consumed; every other key gets the default handling.
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }


  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onNewIntent(android.content.Intent)
   */
  @Override
  protected void onNewIntent(Intent intent) {
    // Stored so that switchTab, run from onResume, reads the newest active_tab_url.
    setIntent(intent);
    super.onNewIntent(intent);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
    int currentIndex = getActiveTabIndex();
    // switch to current index
    switchTab(currentIndex);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.view.Window.Callback#onWindowFocusChanged(boolean)
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // On SDK levels below 14, the window type is set to keyguard each time focus is gained.
    if (hasFocus && Integer.valueOf(Build.VERSION.SDK).intValue() < 14) {
      getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
    }
    super.onWindowFocusChanged(hasFocus);
  }
}
