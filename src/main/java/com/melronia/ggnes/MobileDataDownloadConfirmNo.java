package com.melronia.ggnes;

import com.jalvedex.analytics.d;
import com.jalvedex.checkin.aw;
import com.jalvedex.checkin.p;

class MobileDataDownloadConfirmNo
  implements p
{
  final UpdateChecker owner;

  MobileDataDownloadConfirmNo(UpdateChecker checker)
  {
    this.owner = checker;
  }

  @Override
  public void a(aw dialog, int which)
  {
    dialog.d();
    d.a("client_ggnes_update", "download_in_2g_3g", "no", 1);
  }
}
