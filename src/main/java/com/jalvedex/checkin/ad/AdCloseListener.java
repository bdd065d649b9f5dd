package com.jalvedex.checkin.ad;

import android.view.View;

import com.jalvedex.checkin.data.CheckinEventStore;

/**
 * Logs the close only when an ad is bound, but slides the view out either way.
 */
class AdCloseListener
  implements View.OnClickListener
{
  final AdView adView;

  AdCloseListener(AdView paramAdView)
  {
    this.adView = paramAdView;
  }

  public void onClick(View paramView)
  {
    if (this.adView.info != null)
      CheckinEventStore.getInstance().logAdEventFromAd("checkin_ad_clickclose", this.adView.info);
    this.adView.slideOut();
  }
}
