/*
 * Confirm button of the ad download dialog: it closes the dialog, starts PPYDownloadService with
 * the ad's URL, id, type and image as extras, and logs a confirm event for the ad.
 */
package com.jalvedex.checkin.ad;

import android.content.Intent;

import com.jalvedex.PapayaApp;
import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;
import com.jalvedex.checkin.ad.download.PPYDownloadService;
import com.jalvedex.checkin.data.CheckinEventStore;

class AdDownloadConfirmListener implements CheckinCallback {

  final AdTouchListener holder;

  AdDownloadConfirmListener(AdTouchListener holder) {
    this.holder = holder;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int button) {
    dialog.dismiss();
    Intent intent = new Intent(PapayaApp.getApplication(),
        PPYDownloadService.class);
    intent.putExtra("urlstring", holder.adView.info.getUrl());
    // The service reads this as its silent-install flag, so the finished APK opens without a
    // second prompt.
    intent.putExtra("download_from_ad", true);
    intent.putExtra("aid", holder.adView.info.getAdId());
    intent.putExtra("position", holder.adView.info.getType());
    intent.putExtra("img", holder.adView.info.getImage());

    PapayaApp.getApplication().startService(intent);
    CheckinEventStore.getInstance().logAdEventFromAd(
        "checkin_ad_download_confirm_ok", holder.adView.info);
  }

}
