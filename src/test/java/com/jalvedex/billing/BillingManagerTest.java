package com.jalvedex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.android.vending.billing.MarketBillingService;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.web.TestPages;
import com.jalvedex.web.WebScriptBase;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	@Rule
	public ServerRule server = new ServerRule();
	private MarketStandIn market;
	private WebScriptBase page;

	/** The SDK connects and logs in, which starts billing (the Market binding and its support check); then a page is shown. */
	@Before
	public void loginAndOpenPage() throws InterruptedException {
		market = new MarketStandIn(PapayaApp.getApplication());
		// Logged in once the server has seen a command and the session holds an app id. Billing
		// starts only after that.
		TestWait.until(() -> !server.get().commands.isEmpty() && SocialSession.getInstance().getAppId() > 0);
		// Runs the BillingService starts that the login caused (binding and support check) before
		// any purchase.
		market.runStarts();
		page = TestPages.open("static_home");
	}

	/** A purchase started from a page goes to Market, which answers "not purchased": the user is told it was canceled. */
	@Test
	public void purchaseNotMadeIsCanceled() {
		page.startPurchase_("gold");
		// Market answers through broadcasts that start BillingService again; those starts run only
		// here.
		market.runStarts();
		assertEquals("You've cancled the payment", ShadowToast.getTextOfLatestToast());
		// A canceled purchase must never reach the server for verification.
		assertTrue(server.get().verifications.isEmpty());
	}

	/**
	 * A purchase Market makes is verified with the server and the page is told the transaction finished; purchase data
	 * that answers no request of this client (unknown nonce) is not taken.
	 */
	@Test
	public void purchaseMadeIsVerifiedAndReported() throws InterruptedException {
		// Purchase data with a nonce this client never requested. It arrives first, so the later
		// count of 1 shows it was not verified.
		Robolectric.buildService(BillingService.class, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", "{\"nonce\":42,\"orders\":[{\"productId\":\"sword\"}]}")).create().startCommand(0, 99);
		// Market and server must agree the item was bought, or the server's verification fails.
		MarketBillingService.setPurchased("sword");
		server.get().setPurchased("sword");
		page.startPurchase_("sword");
		market.runStarts();
		// The page is told through a javascript: URL loaded after verification on another thread,
		// so poll for it.
		TestWait.until(() -> String.valueOf(shadowOf(page.getWebView()).getLastLoadedUrl()).contains("transactionFinished"));
		assertEquals(1, server.get().verifications.size());
		// The order id is "order.notify." followed by digits, and the item count is 1.
		assertTrue(shadowOf(page.getWebView()).getLastLoadedUrl().matches("javascript:transactionFinished\\('order\\.notify\\.\\d+', 'sword', 1\\);"));
		assertEquals("Purchased: sword", ShadowToast.getTextOfLatestToast());
	}
}
