/*
 * Optional status-bar progress notification for the APK download. Every notification action is
 * guarded by enableStatusBar, which starts at 0. While it is 0, the constructor builds nothing,
 * cancelNotification does nothing and updateProgress only logs. When enabled, it shows a
 * progress-bar layout, and tapping it starts PPYDownloadService again with a flag_stop extra.
 */
package com.jalvedex.checkin.ad.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Logger;

public class DownloadNotification {
  private Notification notification;
  private Context context;
  private int lastProgress;
  private NotificationManager mgr;
  private static int NOTIFICATION_ID = 100000;
  private int enableStatusBar = 0;

  public DownloadNotification(Context c) {
    context = c;
    if (enableStatusBar != 0) {
      notification = new Notification();

      notification.icon = ResourceHelper.getDrawableId("notify");
      notification.tickerText = "Click to cancel";
      notification.when = System.currentTimeMillis();
      notification.contentView = new RemoteViews(context.getPackageName(),
          ResourceHelper.getLayoutId("update_progressbar"));
      notification.contentView.setProgressBar(
          ResourceHelper.getViewId("progressBar_updateprogressbar"), 100, 0,
          true);

      Intent intent = new Intent(context, PPYDownloadService.class);
      intent.putExtra("flag_stop", 1);

      // Tapping the notification delivers this intent to the service's start path.
      PendingIntent pendingIntent = PendingIntent.getService(context, 0,
          intent, 0);
      notification.contentIntent = pendingIntent;

      mgr = (NotificationManager) context
          .getSystemService(Context.NOTIFICATION_SERVICE);
      mgr.notify(NOTIFICATION_ID, notification);
      lastProgress = 0;
    }
  }

  public void cancelNotification() {
    if (enableStatusBar != 0) {
      mgr.cancel(NOTIFICATION_ID);
    }
  }

  public void updateProgress(int value) {
    Logger.debug("PPYUpdateService has download : %d %%", value);

    if (enableStatusBar != 0) {
      // Redraws only when progress has risen by at least 2 points since the last redraw, e.g. from
      // 10 it skips 11 and shows 12, which limits notify calls.
      if (value - lastProgress < 2)
        return;

      lastProgress = value;
      notification.contentView.setProgressBar(
          ResourceHelper.getViewId("progressBar_updateprogressbar"), 100,
          value, false);
      mgr.notify(NOTIFICATION_ID, notification);
    }
  }
}
