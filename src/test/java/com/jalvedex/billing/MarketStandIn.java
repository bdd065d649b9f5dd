package com.jalvedex.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.android.vending.billing.MarketBillingService;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.robolectric.Robolectric;

/**
 * Test and launcher support: binds the Market billing stand-in in process (for BillingService's bind intent) and runs
 * the BillingService starts that its broadcasts make, each through a ServiceController as Android would.
 */
public final class MarketStandIn {
	private final Application app;
	/**
	 * Keyed by identity, so each start is run exactly once. Two starts with equal contents still
	 * both run.
	 */
	private final Set<Intent> run = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	/**
	 * Each start gets a new id, as Android gives.
	 */
	private int startId;

	public MarketStandIn(Application app) {
		this.app = app;
		// Any bind with this action gets this MarketBillingService instance, in process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), new MarketBillingService(app));
	}

	/** Idles the main looper and runs each new BillingService start, until none is left. */
	public void runStarts() {
		ComponentName billing = new ComponentName(app, BillingService.class);
		// Running a start can post messages or make new starts, so passes repeat until one runs
		// nothing new.
		for (boolean ran = true; ran;) {
			// Idle first so posted broadcasts and callbacks have made their starts before the
			// scan.
			shadowOf(Looper.getMainLooper()).idle();
			ran = false;
			// This lists every start ever made, not just new ones. The run set skips those already
			// run.
			for (Intent intent : shadowOf(app).getAllStartedServices()) {
				if (billing.equals(intent.getComponent()) && run.add(intent)) {
					Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++startId);
					ran = true;
				}
			}
		}
	}
}
