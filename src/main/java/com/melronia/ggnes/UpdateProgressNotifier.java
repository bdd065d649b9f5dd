/*
 * Shows download progress as a notification whose bar runs from 0 to 100. While enabled is
 * non-zero, the constructor posts an indeterminate bar whose tap sends PPYUpdateService a stop
 * request. updateProgress then redraws the bar in steps of at least 2 percent, and
 * cancelNotification removes it. Every progress call is logged whatever the state of enabled.
 */
package com.melronia.ggnes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.Logger;

public class UpdateProgressNotifier
{
  private Context context;
  // The progress notification is only built and updated while this is non-zero.
  private int enabled = 0;
  private Notification notification;
  private NotificationManager notificationManager;
  /**
   * Static, so all instances post to and cancel the same notification slot, and a new one replaces
   * an earlier one.
   */
  private static int notificationId = 100000;
  private int progress;

  public UpdateProgressNotifier(Context context)
  {
    this.context = context;
    if (this.enabled != 0)
    {
      this.notification = new Notification();
      this.notification.icon = ResourceHelper.getDrawableId("notify");
      this.notification.tickerText = "Click to cancel";
      this.notification.when = System.currentTimeMillis();
      this.notification.contentView = new RemoteViews(this.context.getPackageName(), ResourceHelper.getLayoutId("update_progressbar"));
      this.notification.contentView.setProgressBar(ResourceHelper.getViewId("progressBar_updateprogressbar"), 100, 0, true);
      Intent intent = new Intent(this.context, PPYUpdateService.class);
      // The flag_stop extra set to 1 lets the service tell a tap on the notification apart from a
      // normal start.
      intent.putExtra("flag_stop", 1);
      this.notification.contentIntent = PendingIntent.getService(this.context, 0, intent, 0);
      this.notificationManager = ((NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE));
      this.notificationManager.notify(notificationId, this.notification);
      // Baseline for throttling in updateProgress; it starts from 0 at each construction.
      this.progress = 0;
    }
  }

  public void cancelNotification()
  {
    if (this.enabled != 0)
      this.notificationManager.cancel(notificationId);
  }

  public void updateProgress(int percent)
  {
    Logger.debug("PPYUpdateService has download : %d %%", new Object[] { Integer.valueOf(percent) });
    // Redraws only when percent is at least 2 above the last value shown: from 10, a call with 11
    // is skipped and 12 updates the bar. A lower value never redraws.
    if ((this.enabled != 0) && (percent - this.progress >= 2))
    {
      this.progress = percent;
      this.notification.contentView.setProgressBar(ResourceHelper.getViewId("progressBar_updateprogressbar"), 100, percent, false);
      this.notificationManager.notify(notificationId, this.notification);
    }
  }
}
