package com.jalvedex.checkin.ad;

class AdRemoveTask
  implements Runnable
{
  final AdSlideOutTask slideOutTask;

  AdRemoveTask(AdSlideOutTask paramAdSlideOutTask)
  {
    this.slideOutTask = paramAdSlideOutTask;
  }

  /**
   * Fallback removal one second after the slide-out. The parent check avoids removing the view
   * twice.
   */
  public void run()
  {
    if (this.slideOutTask.adView.getParent() != null)
      AdView.windowManager.removeView(this.slideOutTask.adView);
  }
}
