package com.melronia.ggnes;

import com.jalvedex.analytics.d;
import com.jalvedex.checkin.aw;
import com.jalvedex.checkin.p;

class InstallConfirmListener
  implements p
{
  final UpdateDownloadTask owner;

  InstallConfirmListener(UpdateDownloadTask task)
  {
    this.owner = task;
  }

  @Override
  public void a(aw dialog, int which)
  {
    dialog.d();
    d.a("client_ggnes_update", "alert_install", "install", 1);
    this.owner.installUpdate();
  }
}
