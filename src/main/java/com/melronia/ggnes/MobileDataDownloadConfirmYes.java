/*
 * Accept callback for the download_in_2g_3g prompt: it dismisses the dialog, passes a "yes" event
 * to AnalyticsTracker, then starts the update service through the UpdateChecker's host.
 */
package com.melronia.ggnes;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class MobileDataDownloadConfirmYes
  implements CheckinCallback
{
  final UpdateChecker owner;
  /**
   * Download address captured when the prompt is built, and handed unchanged to
   * startUpdateService.
   */
  final String url;

  MobileDataDownloadConfirmYes(UpdateChecker checker, String url)
  {
    this.owner = checker;
    this.url = url;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int which)
  {
    dialog.dismiss();
    AnalyticsTracker.trackEvent("client_ggnes_update", "download_in_2g_3g", "yes", 1);
    this.owner.host.startUpdateService(this.url);
  }
}
