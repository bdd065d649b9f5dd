package com.jalvedex.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the Market billing service. It runs at once when the service is bound; otherwise it
 * waits in BillingService.pendingRequests until the binding connects.
 */
abstract class BillingRequest {
	private final BillingService service;
	/**
	 * -1 when the request did not come from a service start.
	 */
	private final int startId;

	public BillingRequest(BillingService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	public int getStartId() {
		return startId;
	}

	/**
	 * Returns false only when the service is not bound and binding cannot start.
	 */
	public boolean runRequest() {
		if (runIfConnected()) {
			return true;
		}
		if (service.bindToMarketService()) {
			// The request is queued only after binding has started, and runs when the binding
			// connects.
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	/**
	 * Sends the request when the service is bound. A request that got an ID waits in sentRequests for
	 * its RESPONSE_CODE broadcast.
	 */
	public boolean runIfConnected() {
		if (BillingService.marketBillingService != null) {
			try {
				long requestId = execute();
				// A negative ID means Market gave none; nothing then waits for a RESPONSE_CODE.
				if (requestId >= 0) {
					BillingService.sentRequests.put(requestId, this);
				}
				// True even without an ID, because the request was still sent.
				return true;
			} catch (RemoteException e) {
				Log.w("BillingService", "remote billing service crashed");
				// Clearing the binding makes the next runRequest() bind again.
				BillingService.marketBillingService = null;
			}
		}
		return false;
	}

	protected abstract long execute() throws RemoteException;

	protected void onResult(ResponseCode responseCode) {
	}

	protected Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		return request;
	}

	protected void logResponseCode(String method, Bundle response) {
		if (BillingConstants.DEBUG) {
			// Logged only in debug builds.
			Log.i("BillingService", method + " received " + ResponseCode.fromValue(response.getInt("RESPONSE_CODE")));
		}
	}
}
