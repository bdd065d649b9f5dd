package com.jalvedex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.jalvedex.utils.Logger;

/**
 * Receives the Market billing results and opens Market's checkout page.
 */
public abstract class BillingObserver {
	private final Context context;

	public BillingObserver(Context context) {
		this.context = context;
	}

	public abstract void onRequestPurchaseResponse(RequestPurchaseRequest request, ResponseCode responseCode);

	public abstract void onBillingSupported(boolean supported);

	/**
	 * Opens the checkout page through the activity when there is one, otherwise sends the intent from
	 * the context.
	 */
	void startBuyPage(PendingIntent pendingIntent, Intent intent) {
		try {
			// From an activity, checkout starts in that activity's task; any other context sends
			// the pending intent itself.
			if (context instanceof Activity) {
				((Activity) context).startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			} else {
				// The intent's fields are filled into the pending intent when it is sent.
				pendingIntent.send(context, 0, intent);
			}
		} catch (IntentSender.SendIntentException | PendingIntent.CanceledException e) {
			// A failure is only logged; no observer callback follows.
			Logger.error(e, "Failed to start the buy page");
		}
	}
}
