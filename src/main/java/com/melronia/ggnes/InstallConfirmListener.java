/*
 * Confirm callback for the update install prompt: it dismisses the dialog, passes an install event
 * to AnalyticsTracker, then calls openApk on the owning UpdateDownloadTask.
 */
package com.melronia.ggnes;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class InstallConfirmListener
  implements CheckinCallback
{
  final UpdateDownloadTask owner;

  InstallConfirmListener(UpdateDownloadTask task)
  {
    this.owner = task;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int which)
  {
    dialog.dismiss();
    AnalyticsTracker.trackEvent("client_ggnes_update", "alert_install", "install", 1);
    this.owner.openApk();
  }
}
