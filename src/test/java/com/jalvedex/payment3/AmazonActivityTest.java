package com.jalvedex.payment3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.web.TestPages;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonActivityTest {
	@Rule
	public ServerRule server = new ServerRule();

	/** A page starts an Amazon payment: the server gives a caller reference and the signed Amazon checkout opens. */
	@Test
	public void amazonPaymentOpensSignedCheckout() throws InterruptedException {
		// The two values end the caller reference as "-2.5-250", and 2.5 is the transaction
		// amount.
		TestPages.open("static_home").startAmazon("2.5", "250");
		AmazonActivity activity = Robolectric.buildActivity(AmazonActivity.class,
				shadowOf(PapayaApp.getApplication()).getNextStartedActivity()).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The checkout URL loads only after the server's reply.
		TestWait.until(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL is the failure message, to show what was loaded.
		assertTrue(url, url.startsWith("https://authorize.payments.amazon.com/cobranded-ui/actions/start?"));
		assertTrue(url, url.contains("callerReference=ref-") && url.contains("-2.5-250&") && url.contains("transactionAmount=2.5")
				&& url.contains("&signature="));
	}
}
