package com.jalvedex.checkin.ad;

class AdShowTask
  implements Runnable
{
  final AdSlideInTask slideInTask;

  AdShowTask(AdSlideInTask paramAdSlideInTask)
  {
    this.slideInTask = paramAdSlideInTask;
  }

  /**
   * Backup reveal, posted one second after the 800 ms slide-in starts.
   */
  public void run()
  {
    this.slideInTask.adView.adImage.setVisibility(0);
    this.slideInTask.adView.closeButton.setVisibility(0);
  }
}
