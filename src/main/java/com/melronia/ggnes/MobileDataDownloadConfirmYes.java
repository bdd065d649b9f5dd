package com.melronia.ggnes;

import com.jalvedex.analytics.d;
import com.jalvedex.checkin.aw;
import com.jalvedex.checkin.p;

class MobileDataDownloadConfirmYes
  implements p
{
  final UpdateChecker owner;
  final String url;

  MobileDataDownloadConfirmYes(UpdateChecker checker, String url)
  {
    this.owner = checker;
    this.url = url;
  }

  @Override
  public void a(aw dialog, int which)
  {
    dialog.d();
    d.a("client_ggnes_update", "download_in_2g_3g", "yes", 1);
    this.owner.host.startUpdateService(this.url);
  }
}
