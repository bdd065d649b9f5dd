package com.jalvedex.social;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.internal.SocialSession;
import com.jalvedex.social.internal.request.DeviceLoginRequest;
import com.jalvedex.social.internal.request.PasswordAuthRequest;
import java.util.stream.IntStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPYFeedViewTest {
	/**
	 * The tests add accounts and banners to this rule's server and read its request log.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	/** Once the user is signed in, the banner strip fetches bannernews_v2 and shows its banner and news count. */
	@Test
	public void showsServedBannerAfterSignIn() {
		// The banner is added before the view exists, so the view's first fetch already returns
		// it.
		server.get().addBanner("Bob beat your score");
		PPYFeedView feed = new PPYFeedView(Robolectric.buildActivity(Activity.class).setup().get());
		// Robolectric's ViewAnimator shadow keeps a displayed index of its own, so both views of the switcher are read
		TestWait.until(() -> IntStream.range(0, 2).anyMatch(
				i -> "Bob beat your score".equals(((TextView) feed.bannerSwitcher.getChildAt(i)).getText().toString())));
		// One banner added gives a news count of "1".
		assertEquals("1", feed.countLabel.getText().toString());
	}

	/** When another user signs in, the banner strip asks for that user's banners. */
	@Test
	public void asksBannersOfNextUser() {
		// Waits for the SDK's own start-up login so it cannot land after the sign-ins below.
		TestWait.until(() -> SocialSession.getInstance().isLoggedIn());
		signIn("ann");
		new PPYFeedView(Robolectric.buildActivity(Activity.class).setup().get());
		// The view was made while the first user was signed in, so this second sign-in must start
		// a new fetch for the new uid.
		int bob = signIn("bob");
		// Request fields are strings, so the uid is compared as text.
		TestWait.until(() -> server.get().requests.stream().anyMatch(
				r -> r.get("request").endsWith("bannernews_v2") && String.valueOf(bob).equals(r.get("uid"))));
	}

	/** Signs in to a new account with its password, then logs the device in again as the SDK does; returns its uid. */
	private int signIn(String name) {
		int uid = server.get().addAccount(name, "pw").uid;
		new PasswordAuthRequest(name, "pw").start(false);
		DeviceLoginRequest login = new DeviceLoginRequest();
		// The reply goes to the same hub the SDK uses, so the session switches to this user.
		login.setCallback(PapayaApp.socialHub);
		login.start(false);
		return uid;
	}
}
