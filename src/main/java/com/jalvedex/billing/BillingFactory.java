/*
 * Lazily builds one shared billing handler. The first initialize call picks BillingManager when
 * the IntentSender class exists and a plain BillingHandlerBase otherwise, and later calls keep
 * that instance. getInstance initializes with the application context before returning it.
 */
package com.jalvedex.billing;

import android.content.Context;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.StringUtils;

public class BillingFactory {
	private static BillingHandlerBase instance;
	
	private BillingFactory() {}
	
	public static BillingHandlerBase getInstance() {
		initialize(PapayaApp.getApplication());
		return instance;
	}
	
	public static void initialize(Context context) {
		try {
			if (instance == null) {
				// BillingManager is used only where IntentSender exists; otherwise a plain
				// BillingHandlerBase stands in.
				if (StringUtils.classExists("android.content.IntentSender")) {
					instance = new BillingManager(context);
				}
				if (instance == null) {
					instance = new BillingHandlerBase();
				}
			}
		} catch (Exception e) {
			// If construction throws, the error is only logged and instance stays null, so
			// getInstance returns null.
			Logger.error(e, "Failed to initialize billing");
		}
	}
}
