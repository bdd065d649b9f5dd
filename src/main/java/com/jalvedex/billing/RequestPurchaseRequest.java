/*
 * Asks Market to buy one item. The reply's PURCHASE_INTENT is handed to the observer's
 * startBuyPage. The returned request id lets BillingService route the later response code to
 * onResult, which forwards it to the observer.
 */
package com.jalvedex.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class RequestPurchaseRequest extends BillingRequest {
  final BillingService service;
  public final String itemId;

  public RequestPurchaseRequest(BillingService service, String itemId) {
    // A start id of -1 means this request never raises the id that processPendingRequests passes
    // to stopSelf.
    super(service, -1);
    this.service = service;
    this.itemId = itemId;
  }

  @Override
  protected void onResult(ResponseCode responseCode) {
    if (service.getObserver() != null) {
      service.getObserver().onRequestPurchaseResponse(this, responseCode);
    }
  }

  @Override
  protected long execute() throws RemoteException {
    long requestId = BillingConstants.INVALID_REQUEST_ID;
    Bundle request = makeRequestBundle("REQUEST_PURCHASE");
    request.putString("PACKAGE_NAME", service.packageName);
    request.putString("ITEM_ID", itemId);
    Bundle response = BillingService.marketBillingService.sendRequest(request);
    PendingIntent pendingIntent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
    // Without a purchase intent, INVALID_REQUEST_ID is returned and the observer is not called.
    if (pendingIntent == null) {
      Log.e("BillingService", "Error with requestPurchase");
      return requestId;
    }
    // An empty Intent is passed along with the PendingIntent.
    Intent intent = new Intent();
    if (service.getObserver() != null) {
      service.getObserver().startBuyPage(pendingIntent, intent);
    }
    requestId = response.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
    return requestId;
  }
}
