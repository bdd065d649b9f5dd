package com.jalvedex.web;

import static org.robolectric.Shadows.shadowOf;

import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.internal.SocialSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebCommandsTest {
   @Rule
   public ServerRule server = new ServerRule();

   /** Server command 71 calls webcall(...) in the shown page: a call id, or an id pair with an extra number. */
   @Test
   public void serverWebCallReachesPage() {
      PPYWebView view = TestPages.start("static_home").controller.getCurrentView();
      // Server commands are sent to the user's id, which is known only after login.
      TestWait.until(() -> SocialSession.getInstance().isLoggedIn());
      int uid = SocialSession.getInstance().getUserId();
      String call = "javascript:if (typeof webcall != 'undefined') webcall(%s);";

      // A 0 gives the single id form, webcall(5); a 1 gives a quoted id and a number,
      // webcall('3-4', 9).
      server.get().send(uid, 71, 0, 5);
      TestWait.until(() -> String.format(call, "5").equals(shadowOf(view).getLastLoadedUrl()));
      server.get().send(uid, 71, 1, "3-4", 9);
      TestWait.until(() -> String.format(call, "'3-4', 9").equals(shadowOf(view).getLastLoadedUrl()));
   }
}
