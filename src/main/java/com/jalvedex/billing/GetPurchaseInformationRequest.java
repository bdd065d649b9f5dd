package com.jalvedex.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks Market for the purchase information of the given notification IDs; it comes back as a
 * PURCHASE_STATE_CHANGED broadcast.
 */
class GetPurchaseInformationRequest extends BillingRequest {
	final BillingService service;
	final String[] notificationIds;

	public GetPurchaseInformationRequest(BillingService service, int startId, String[] notificationIds) {
		super(service, startId);
		this.service = service;
		this.notificationIds = notificationIds;
	}

	@Override
	protected long execute() throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putString("PACKAGE_NAME", service.packageName);
		// Each request sends a fresh nonce. PurchaseVerifier accepts the PURCHASE_STATE_CHANGED
		// data only with a nonce it generated.
		request.putLong("NONCE", PurchaseVerifier.generateNonce());
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = BillingService.marketBillingService.sendRequest(request);
		logResponseCode("getPurchaseInformation", response);
		// Without REQUEST_ID the invalid ID is returned, so the request is not kept in
		// sentRequests.
		return response.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
	}
}
