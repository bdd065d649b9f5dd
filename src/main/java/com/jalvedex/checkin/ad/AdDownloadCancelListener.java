package com.jalvedex.checkin.ad;

import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;
import com.jalvedex.checkin.data.CheckinEventStore;

class AdDownloadCancelListener
  implements CheckinCallback
{
  final AdTouchListener owner;

  AdDownloadCancelListener(AdTouchListener paramAdTouchListener)
  {
    this.owner = paramAdTouchListener;
  }

  /**
   * Runs for the negative button. It dismisses first, then logs the cancel against the ad held by
   * the owning view.
   */
  public void onAction(CheckinDialog2 dialog, int button)
  {
    dialog.dismiss();
    CheckinEventStore.getInstance().logAdEventFromAd("checkin_ad_download_confirm_cancel", this.owner.adView.info);
  }
}
