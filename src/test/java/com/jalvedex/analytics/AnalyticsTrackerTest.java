package com.jalvedex.analytics;

import static org.junit.Assert.*;

import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
   @Rule public ServerRule server = new ServerRule();

   /** A tracked event is stored and uploaded to the server's analytics endpoint (at the next flush, as when the SDK screens close). */
   @Test
   public void trackedEventReachesTheServer() {
      AnalyticsTracker.getInstance().onDispatchFinished(); // an earlier test's end report may have gone with its looper
      AnalyticsTracker.trackEvent("client_ggnes_update", "alert_install", "install", 1);
      // the end of an upload is reported on the UI thread, which the wait runs; each round flushes what is stored
      TestWait.until(() -> {
         Analytics2.flush();
         return uploaded("alert_install") != null;
      });
      Map<String, String> event = uploaded("alert_install");
      assertEquals("client_ggnes_update", event.get("cat"));
      assertEquals("install", event.get("lab"));
      assertEquals("com.ggnes.nekketsusoccerleague", event.get("key"));
   }

   /** The last event with this action that reached the server, or null. */
   private Map<String, String> uploaded(String action) {
      Map<String, String> event = null;
      synchronized (server.get().analyticsEvents) {
         for (Map<String, String> e : server.get().analyticsEvents) {
            event = action.equals(e.get("act")) ? e : event;
         }
      }
      return event;
   }
}
