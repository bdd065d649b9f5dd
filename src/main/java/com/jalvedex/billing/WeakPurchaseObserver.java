package com.jalvedex.billing;

import android.content.Context;

import com.jalvedex.utils.Logger;

import java.lang.ref.WeakReference;

/**
 * Forwards billing callbacks to a BillingManager held only weakly, so a discarded observer can be
 * garbage collected; once it is gone, callbacks are silently dropped.
 */
class WeakPurchaseObserver extends BillingObserver {
	private WeakReference observerRef;
	final BillingManager purchaseObserver;
	
	public WeakPurchaseObserver(BillingManager parent, Context context, BillingManager observer) {
		super(context);
		purchaseObserver = parent;
		observerRef = new WeakReference(observer);
	}

	@Override
	public void onRequestPurchaseResponse(RequestPurchaseRequest p0, ResponseCode p1) {
		if (Logger.debugEnabled) Logger.debug("onRequestPurchaseResponse %s, %s", p0, p1);
		// The reference is read twice, so the target can be collected between the check and the
		// call.
		if (observerRef.get() != null) 
			((BillingManager)observerRef.get()).onRequestResult(p0, p1);
	}

	@Override
	public void onBillingSupported(boolean p0) {
		if (observerRef.get() != null) 
			((BillingManager)observerRef.get()).setBillingSupported(p0);		
	}

}
