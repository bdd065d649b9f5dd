package com.jalvedex.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks Market to send again the state of every purchase made by this user.
 */
class RestoreTransactionsRequest extends BillingRequest {
	final BillingService service;

	public RestoreTransactionsRequest(BillingService service) {
		// -1: this request does not come from a service start.
		super(service, -1);
		this.service = service;
	}

	@Override
	protected long execute() throws RemoteException {
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putString("PACKAGE_NAME", service.packageName);
		// A fresh nonce, as for purchase information.
		request.putLong("NONCE", PurchaseVerifier.generateNonce());
		Bundle response = BillingService.marketBillingService.sendRequest(request);
		logResponseCode("restoreTransactions", response);
		return response.getLong("REQUEST_ID", BillingConstants.INVALID_REQUEST_ID);
	}
}
