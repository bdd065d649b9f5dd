package com.jalvedex.checkin.ad;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;

class AdHideAnimationListener
  implements Animation.AnimationListener
{
  final AdSlideOutTask slideOutTask;

  AdHideAnimationListener(AdSlideOutTask paramAdSlideOutTask)
  {
    this.slideOutTask = paramAdSlideOutTask;
  }

  /**
   * Runs when the slide-out ends. The window manager is fetched lazily here too because show may
   * never have run, and without it the view stays attached.
   */
  public void onAnimationEnd(Animation paramAnimation)
  {
    Logger.debug("anim end");
    if (AdView.windowManager == null)
      AdView.windowManager = (WindowManager)PapayaApp.getApplication().getSystemService("window");
    if (AdView.windowManager == null)
    {
      Logger.debug("not hiding");
    }
    else
    {
      try
      {
        // Removal is posted to the view's queue instead of being done inside the animation
        // callback.
        this.slideOutTask.adView.post(new AdRemoveViewTask(this));
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  public void onAnimationStart(Animation paramAnimation)
  {
  }
}
