/*
 * Cancel callback for the update install prompt: it dismisses the dialog and passes a cancel event
 * under client_ggnes_update/alert_install to AnalyticsTracker, and starts no install.
 */
package com.melronia.ggnes;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class InstallCancelListener
  implements CheckinCallback
{
  final UpdateDownloadTask owner;

  InstallCancelListener(UpdateDownloadTask task)
  {
    this.owner = task;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int which)
  {
    dialog.dismiss();
    AnalyticsTracker.trackEvent("client_ggnes_update", "alert_install", "cancel", 1);
  }
}
