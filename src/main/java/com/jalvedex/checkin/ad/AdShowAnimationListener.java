package com.jalvedex.checkin.ad;

import android.view.animation.Animation;

class AdShowAnimationListener
  implements Animation.AnimationListener
{
  final AdSlideInTask slideInTask;

  AdShowAnimationListener(AdSlideInTask paramAdSlideInTask)
  {
    this.slideInTask = paramAdSlideInTask;
  }

  /**
   * 0 is View.VISIBLE. This reveals the image and close button after the slide-in, the same as the
   * AdShowTask fallback.
   */
  public void onAnimationEnd(Animation paramAnimation)
  {
    this.slideInTask.adView.adImage.setVisibility(0);
    this.slideInTask.adView.closeButton.setVisibility(0);
  }

  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  public void onAnimationStart(Animation paramAnimation)
  {
  }
}
