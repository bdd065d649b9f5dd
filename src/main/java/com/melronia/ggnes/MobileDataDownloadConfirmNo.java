/*
 * Decline callback for the download_in_2g_3g prompt: it dismisses the dialog and passes a "no"
 * event to AnalyticsTracker, and starts no download.
 */
package com.melronia.ggnes;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class MobileDataDownloadConfirmNo
  implements CheckinCallback
{
  final UpdateChecker owner;

  MobileDataDownloadConfirmNo(UpdateChecker checker)
  {
    this.owner = checker;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int which)
  {
    dialog.dismiss();
    AnalyticsTracker.trackEvent("client_ggnes_update", "download_in_2g_3g", "no", 1);
  }
}
