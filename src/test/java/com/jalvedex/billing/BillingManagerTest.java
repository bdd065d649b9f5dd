package com.jalvedex.billing;

import static org.junit.Assert.assertEquals;

import com.jalvedex.PapayaApp;
import com.jalvedex.web.TestPages;
import com.jalvedex.web.WebScriptBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	/** A purchase started from a page goes to Market, which answers "not purchased": the user is told it was canceled. */
	@Test
	public void purchaseNotMadeIsCanceled() {
		MarketStandIn market = new MarketStandIn(PapayaApp.getApplication());
		BillingFactory.getInstance().onBillingStart(7);
		market.runStarts();
		WebScriptBase page = TestPages.open("static_home");
		page.startPurchase_("gold");
		market.runStarts();
		assertEquals("You've cancled the payment", ShadowToast.getTextOfLatestToast());
	}
}
