/*
 * Callback for the no-storage dialog shown by PPYDownloadService. It only dismisses the dialog,
 * because the service has already stopped itself.
 */
package com.jalvedex.checkin.ad.download;

import com.jalvedex.checkin.CheckinCallback;
import com.jalvedex.checkin.CheckinDialog2;

class ServiceDismissListener implements CheckinCallback {

  final PPYDownloadService service;

  ServiceDismissListener(PPYDownloadService service) {
    this.service = service;
  }

  @Override
  public void onAction(CheckinDialog2 dialog, int button) {
    dialog.dismiss();
  }

}
