package com.jalvedex.checkin.ad;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AdSlideInTask
  implements Runnable
{
  final AdView adView;

  AdSlideInTask(AdView paramAdView)
  {
    this.adView = paramAdView;
  }

  /**
   * Slides the image up from one view height below into place over 800 ms. For example, a 400 px
   * tall view starts 400 px low. fillAfter keeps the end position.
   */
  public void run()
  {
    Animation localAnimation = new TranslateAnimation(0.0F, 0.0F, 1.0F * this.adView.getHeight(), 0.0F);
    localAnimation.setStartOffset(0L);
    localAnimation.setRepeatCount(0);
    localAnimation.setDuration(800L);
    localAnimation.setFillAfter(true);
    localAnimation.setAnimationListener(new AdShowAnimationListener(this));
    this.adView.adImage.startAnimation(localAnimation);
    this.adView.postDelayed(new AdShowTask(this), 1000L);
  }
}
