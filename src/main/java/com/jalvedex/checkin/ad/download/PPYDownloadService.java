/*
 * Android service that, on each start, checks network and storage, then builds a cache path for
 * the APK named from the URL's p= parameter. It runs a DownloadTask with a DownloadNotification.
 * It stops itself on any failed check or when extras are missing. The started flag records that a
 * task exists, so onDestroy can cancel the notification and the task.
 */
package com.jalvedex.checkin.ad.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.DialogBuilder;
import com.jalvedex.checkin.ad.AdManager;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;

import java.io.File;

/**
 *
 * 升级服务
 */
public class PPYDownloadService extends Service {
  private String url;
  private String filePath;
  private DownloadNotification notification;
  private DownloadTask task;
  private boolean started = false;
  private Context context;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onDestroy() {
    Logger.debug("PPYUpdateService onStop");

    if (started) {
      notification.cancelNotification();
      task.cancel();
    }

    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    int status;
    String state = "";
    try {
      status = DeviceInfo.getNetworkType();
      state = Environment.getExternalStorageState();
      // With network type 2 or 3 and no mounted external storage, it shows a dialog and stops
      // instead of downloading.
      if ((status == 2 || status == 3)
          && !Environment.MEDIA_MOUNTED.equals(state)) {
        DialogBuilder builder = new DialogBuilder(PapayaApp.getApplication());
        builder.setTitle(PapayaApp.getStringByName("update_nosdcard_title"));
        builder.setMessage(PapayaApp.getStringByName("update_nosdcard_message"));
        builder.setIconId(ResourceHelper.getDrawableId("alert_icon_check"));
        builder.setPositiveButton(
            PapayaApp.getStringByName("update_nosdcard_button_positive"),
            new ServiceDismissListener(this));
        builder.create().show();
        stopSelf();
        return;
      }
    } catch (Exception e) {
      Logger.error(
          "PPYUpdateService check network status or sdcard status error:%s",
          e.toString());
      stopSelf();
      return;
    }
    // A null intent or empty extras leaves nothing to download, so the service stops.
    Bundle bundle = intent == null ? null : intent.getExtras();
    if (bundle != null && !bundle.isEmpty()) {
      try {
        context = this.getApplicationContext();
        url = bundle.getString("urlstring");
      } catch (Exception e) {
        Logger.error("PPYUpdateService get extras:%s", e.toString());
        stopSelf();
        return;
      }
      // Name the APK after the value of the URL's p= parameter,
      // or update.apk if the URL has none
      String updateFile = null;
      try {
        String pattern = "p=";
        int startIndex = url.indexOf(pattern);
        if (startIndex == -1) {
          updateFile = "update.apk";
        } else {
          int endIndex = url.indexOf('&', startIndex);
          if (endIndex == -1)
            updateFile = url.substring(startIndex + pattern.length()) + ".apk";
          else
            updateFile = url.substring(startIndex + pattern.length(), endIndex)
                + ".apk";
        }
      } catch (Exception e) {
        Logger.error("PPYUpdateService get update file name:%s", e.toString());
        stopSelf();
        return;
      }

      // An absent key reads as false, which selects the confirm-dialog path in DownloadTask.
      boolean silentInstall = bundle.getBoolean("download_from_ad");

      try {
        filePath = AdManager.getInstance().getCache().getCacheDir().getAbsolutePath()
            + "/ApkUpdates/";
        File fileDirectory = new File(filePath);
        fileDirectory.mkdirs();
        File updatePath = new File(fileDirectory, updateFile);
        // Rejects names that resolve outside ApkUpdates, e.g. a p= value beginning with ../ would
        // place the file in a parent directory.
        if (!updatePath.getCanonicalPath().startsWith(
            fileDirectory.getCanonicalPath() + File.separator)) {
          Logger.error("PPYUpdateService invalid update file name:%s", updateFile);
          stopSelf();
          return;
        }
        // filePath already ends in a slash, so this yields the name inside ApkUpdates.
        filePath = filePath + updateFile;
      } catch (Exception e) {
        Logger.error("PPYUpdateService get cache dir:%s", e.toString());
        stopSelf();
        return;
      }
      Logger.debug("PPYUpdateService filePath:%s", filePath);

      notification = new DownloadNotification(context);
      int aid = bundle.getInt("aid");
      int position = bundle.getInt("position");
      String img = bundle.getString("img");
      task = new DownloadTask(context, url, filePath, notification,
          silentInstall, aid, position, img);
      task.execute(100);
      // Set only after the task and notification exist, so onDestroy never uses them while null.
      started = true;
    } else {
      stopSelf();
    }
  }
}
