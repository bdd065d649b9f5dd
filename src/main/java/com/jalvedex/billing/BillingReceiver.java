package com.jalvedex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns Market's billing broadcasts into BillingService starts. The extras keep their names; an
 * IN_APP_NOTIFY becomes a request for the purchase information of its notification ID.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A copy keeps every extra of the broadcast for the service.
		Intent command = new Intent(intent);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(intent.getAction())) {
			// Every other action reaches the service unchanged.
			command.setAction("com.example.dungeons.GET_PURCHASE_INFORMATION");
		}
		// The explicit class makes only BillingService receive the command.
		command.setClass(context, BillingService.class);
		context.startService(command);
	}
}
