/*
 * Acknowledges Market notification ids. It builds a CONFIRM_NOTIFICATIONS bundle with the package
 * name and ids and sends it through BillingService's static marketBillingService. It returns the
 * reply's REQUEST_ID, or INVALID_REQUEST_ID (-1) when the reply has none.
 */
package com.jalvedex.billing;

import android.os.Bundle;
import android.os.RemoteException;

class ConfirmNotificationsRequest extends BillingRequest {
  final BillingService service;
  final String[] notificationIds;

  public ConfirmNotificationsRequest(BillingService service, int startId,
      String[] notificationIds) {
    super(service, startId);
    this.service = service;
    this.notificationIds = notificationIds;
  }

  @Override
  protected long execute() throws RemoteException {
    Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
    request.putString("PACKAGE_NAME", service.packageName);
    request.putStringArray("NOTIFY_IDS", notificationIds);
    Bundle response = BillingService.marketBillingService.sendRequest(request);
    logResponseCode("confirmNotifications", response);
    return response.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
  }
}
