/*
 * Asks the market billing service whether billing is supported for this package and passes the
 * yes/no answer to the service's observer, if one is set. The answer comes back in the returned
 * Bundle, so execute returns BillingConstants.INVALID_REQUEST_ID instead of an id.
 */
package com.jalvedex.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

class CheckBillingSupported extends BillingRequest {
	final BillingService service;

	public CheckBillingSupported(BillingService service) {
		super(service, -1);
		this.service = service;
	}
	
	@Override
	protected long execute() throws RemoteException {
		try {
			Bundle e = this.makeRequestBundle("CHECK_BILLING_SUPPORTED");
			e.putString("PACKAGE_NAME", this.service.packageName);
			Bundle response = BillingService.marketBillingService.sendRequest(e);
			int responseCode = response.getInt("RESPONSE_CODE");
			if (BillingConstants.DEBUG) {
				Log.i("BillingService", "CheckBillingSupported response code: " + ResponseCode.fromValue(responseCode));
			}
	
			// This compares against the enum ordinal, so ResponseCode's declaration order must
			// match the service's numeric codes.
			boolean billingSupported = responseCode == ResponseCode.RESULT_OK.ordinal();
			if (this.service.getObserver() != null) {
				this.service.getObserver().onBillingSupported(billingSupported);
			}
	
			return BillingConstants.INVALID_REQUEST_ID;
		} catch (Exception e) {
			// Any other failure is rethrown as a bare RemoteException, so callers handle a single
			// exception type.
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else {
				throw new RemoteException();
			}
		}
	}
}
