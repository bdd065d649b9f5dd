package com.jalvedex.checkin.ad;

class AdRequestTask
  implements Runnable
{
  final AdManager manager;

  AdRequestTask(AdManager paramAdManager)
  {
    this.manager = paramAdManager;
  }

  public void run()
  {
    this.manager.reportStatus();
  }
}
