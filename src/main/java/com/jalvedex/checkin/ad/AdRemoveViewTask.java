package com.jalvedex.checkin.ad;

class AdRemoveViewTask
  implements Runnable
{
  final AdHideAnimationListener listener;

  AdRemoveViewTask(AdHideAnimationListener paramAdHideAnimationListener)
  {
    this.listener = paramAdHideAnimationListener;
  }

  /**
   * Removes the view only if it is still attached, since AdRemoveTask may already have removed it.
   */
  public void run()
  {
    if (this.listener.slideOutTask.adView.getParent() != null)
      AdView.windowManager.removeView(this.listener.slideOutTask.adView);
  }
}
