/*
 * Short-lived service that forwards a child_url extra to the app: it opens the page directly when
 * an EntryActivity instance is found, otherwise it launches EntryActivity carrying the same extra
 * so the link can be handled after startup.
 */
package com.jalvedex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvedex.AppBridge;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;

public class ClickService extends Service {

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // Stopping is only requested here; the rest of onStart still runs, so each start handles its
    // one link and leaves no service running.
    stopSelf();

    // A missing extra gives null, which is passed along unchanged on either path.
    String link = intent.getStringExtra("child_url");
    EntryActivity entryActivity = (EntryActivity) AppBridge.findActivityByClass(EntryActivity.class);
    if (entryActivity != null) {
      if (Logger.debugEnabled) Logger.debug("notify: found entryactivity, start child link directly");
      AppBridge.openPage(PapayaApp.getApplication(), link);
    } else {
      if (Logger.debugEnabled) Logger.debug("notify: start entryactivity first");
      AppBridge.startActivitySafely(PapayaApp.getApplication(), new Intent(this, EntryActivity.class).putExtra("child_url", link));
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
