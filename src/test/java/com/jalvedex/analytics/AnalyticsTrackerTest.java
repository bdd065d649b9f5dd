package com.jalvedex.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
   public void trackedEventReachesTheServer() throws InterruptedException {
      AnalyticsTracker.getInstance().onDispatchFinished(); // an earlier test's end report may have gone with its looper
      AnalyticsTracker.trackEvent("client_ggnes_update", "alert_install", "install", 1);
      Map<String, String> event = null;
      for (int i = 0; i < 500 && event == null; i++) {
         shadowOf(Looper.getMainLooper()).idle(); // the end of an upload is reported on the UI thread
         Analytics2.flush();
         Thread.sleep(20);
         synchronized (server.get().analyticsEvents) {
            for (Map<String, String> e : server.get().analyticsEvents) {
               event = "alert_install".equals(e.get("act")) ? e : event;
            }
         }
      }
      assertNotNull(event);
      assertEquals("client_ggnes_update", event.get("cat"));
      assertEquals("install", event.get("lab"));
      assertEquals("com.ggnes.nekketsusoccerleague", event.get("key"));
   }
}
