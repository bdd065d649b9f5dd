/*
 * Positive button of DownloadTask's install prompt: closes the dialog, records an install choice
 * with the analytics tracker, and opens the downloaded APK through the task's openApk.
 */
package com.jalvedex.checkin.ad.download;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class InstallListener implements CheckinCallback {

  final DownloadTask task;

  InstallListener(DownloadTask task) {
    this.task = task;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int button) {
    dialog.dismiss();

    AnalyticsTracker.trackEvent(
        "client_ggnes_update",
        "alert_install",
        "install", 1);

    task.openApk();
  }

}
