package com.jalvedex.checkin.ad;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.CheckInAppManager;
import com.jalvedex.checkin.CheckinDialog2;
import com.jalvedex.checkin.ad.download.PPYDownloadService;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

/**
 * Handles touches on the ad image: it tints on press and acts once on release.
 */
class AdTouchListener
  implements View.OnTouchListener
{
  final AdView adView;

  AdTouchListener(AdView paramAdView)
  {
    this.adView = paramAdView;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    boolean bool = true;
    // Only the press applies the tint. Nothing in this class clears it.
    if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
    {
      PorterDuffColorFilter localColorFilter = new PorterDuffColorFilter(1157627903, PorterDuff.Mode.SRC_ATOP);
      this.adView.adImage.setColorFilter(localColorFilter);
    }
    else
    {
      if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
      {
        // Later releases are consumed and ignored. clicked is reset only when the view detaches.
        if (this.adView.clicked)
          return bool;
        CheckinEventStore.getInstance().logAdEventFromAd("checkin_ad_click", this.adView.info);
        this.adView.clicked = true;
        // The slide-out starts before launching or downloading, whichever path follows.
        this.adView.slideOut();
        if (CheckInAppManager.isInstalled(this.adView.info.getPackageName()))
        {
          // the advertised app is installed: launch it instead of downloading
          try
          {
            PackageManager localPackageManager = PapayaApp.getApplication().getPackageManager();
            PapayaApp.getApplication().startActivity(localPackageManager.getLaunchIntentForPackage(this.adView.info.getPackageName()));
            return bool;
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
            return bool;
          }
        }
        // With no url nothing else happens. Network type 0 or unmounted storage also stops here,
        // after the click was already logged.
        if (!StringUtils.isEmpty(this.adView.info.getUrl()))
        {
          int networkType = DeviceInfo.getNetworkType();
          String storageState = Environment.getExternalStorageState();
          if ((networkType == 0) || (!"mounted".equals(storageState)))
            return bool;
          // Types 2 and 3 ask for confirmation in a dialog. Type 1 starts the download service
          // directly. Other types do nothing.
          if ((networkType == 2) || (networkType == 3))
          {
            CheckinDialog2 localDialog = new AdDialog(this, PapayaApp.getApplication());
            localDialog.setTitle(ResourceHelper.getStringId("update_inquire_title"));
            localDialog.setMessage(ResourceHelper.getStringId("download_inquire_message"));
            localDialog.setIconResource(ResourceHelper.getDrawableId("alert_icon_check"));
            localDialog.setNegativeButton(this.adView.getResources().getString(ResourceHelper.getStringId("download_inquire_button_negative")), new AdDownloadCancelListener(this));
            localDialog.setPositiveButton(this.adView.getResources().getString(ResourceHelper.getStringId("download_inquire_button_positive")), new AdDownloadConfirmListener(this));
            localDialog.show();
          }
          else if (networkType == 1)
          {
            CheckinEventStore.getInstance().logAdEventFromAd("checkin_ad_download_wifi", this.adView.info);
            Intent localIntent = new Intent(PapayaApp.getApplication(), PPYDownloadService.class);
            localIntent.putExtra("urlstring", this.adView.info.getUrl());
            localIntent.putExtra("download_from_ad", true);
            localIntent.putExtra("aid", this.adView.info.getAdId());
            localIntent.putExtra("img", this.adView.info.getImage());
            localIntent.putExtra("position", this.adView.info.getType());
            PapayaApp.getApplication().startService(localIntent);
            Logger.info("starting update service");
          }
        }
      }
      // Moves, cancels and releases that did not return early report the event as not consumed. A
      // press returns true so that later events still arrive.
      bool = false;
    }
    return bool;
  }
}
