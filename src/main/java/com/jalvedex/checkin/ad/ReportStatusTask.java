package com.jalvedex.checkin.ad;

class ReportStatusTask
  implements Runnable
{
  final AdManager manager;

  ReportStatusTask(AdManager paramAdManager)
  {
    this.manager = paramAdManager;
  }

  public void run()
  {
    this.manager.reportStatus();
  }
}
