package com.jalvedex.social.internal;

import static org.junit.Assert.*;

import com.jalvedex.CacheManager;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.server.ServerRule;
import com.jalvedex.server.StandInServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {
   @Rule public ServerRule server = new ServerRule();

   /** Device login over HTTP, socket login 600 and its reply, a pushed tab badge, badge 321 -> 24, reconnect. */
   @Test
   public void sessionLogsInExchangesCommandsAndReconnects() {
      Robolectric.buildActivity(EntryActivity.class).setup(); // an SDK screen is up: the overlays show
      ConnectionManager connection = PapayaApp.socialService;
      // The account is stored only after the login steps, which can take up to 20000 ms here.
      TestWait.until(() -> PapayaApp.getRmsStore().hasAccount(), 20000);
      StandInServer.Account user = server.get().findAccount(SocialSession.getInstance().getUserId());
      assertTrue(connection.isConnected());
      assertTrue(server.get().requests.stream().anyMatch(r -> "GET social/json_login".equals(r.get("request"))));
      // Element 0 of a command is its number, so the first command on the socket must be the
      // login.
      assertEquals(600, server.get().commands.get(0).get(0));

      server.get().send(user.uid, 322, "game", "3"); // a pushed tab badge reaches the SDK's listener
      TestWait.until(() -> "3".equals(PapayaApp.getTabBadges().getValue("game", null)), 20000);

      server.get().setCount(1, 7, 24);
      // The count is confirmed absent (-1) before the wait, so the 24 can only come from the
      // server's push.
      assertEquals(-1, CacheManager.getMemoryCache().lookup(1, 7));
      TestWait.until(() -> CacheManager.getMemoryCache().lookup(1, 7) == 24, 20000);

      server.get().stop(); // the server drops the socket; the thread connects again and logs in
      server.get().commands.clear();
      // The reconnect needs a server that is up, and its first command must again be login 600.
      StandInServer again = StandInServer.start();
      try {
         TestWait.until(() -> again.commands.size() > 0, 20000);
         assertEquals(600, again.commands.get(0).get(0));
      } finally {
         again.stop();
      }
   }
}
