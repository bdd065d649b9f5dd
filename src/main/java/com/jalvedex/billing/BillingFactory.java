package com.jalvedex.billing;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

public class BillingFactory {
	private static Billing instance;
	
	private BillingFactory() {}
	
	/**
	 * Initializes on every call, so the first caller anywhere creates the single shared instance
	 * from the application context.
	 */
	public static Billing getInstance() {
		initialize(PapayaApp.getApplication());
		return instance;
	}
	
	public static void initialize(Context context) {
		try {
			if (instance == null) {
				// MarketBilling is used only where IntentSender exists; otherwise a plain Billing
				// stands in.
				if (StringUtils.classExists("android.content.IntentSender")) {
					instance = new MarketBilling(context);
				}
				if (instance == null) {
					instance = new Billing();
				}
			}
		} catch (Exception e) {
			Logger.error(e, "Failed to initialize billing");
		}
	}
}
