package com.jalvedex.checkin.ad;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class AdSlideOutTask
  implements Runnable
{
  final AdView adView;

  AdSlideOutTask(AdView paramAdView)
  {
    this.adView = paramAdView;
  }

  public void run()
  {
    // 4 is View.INVISIBLE. The close button hides at once, before the image slides down by one
    // view height over 800 ms.
    this.adView.closeButton.setVisibility(4);
    Animation localAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, 1.0F * this.adView.getHeight());
    localAnimation.setStartOffset(0L);
    localAnimation.setRepeatCount(0);
    localAnimation.setDuration(800L);
    localAnimation.setFillAfter(true);
    localAnimation.setAnimationListener(new AdHideAnimationListener(this));
    this.adView.adImage.startAnimation(localAnimation);
    // Removal is also scheduled at 1000 ms, just after the 800 ms animation ends.
    this.adView.postDelayed(new AdRemoveTask(this), 1000L);
  }
}
