package com.jalvedex.analytics;

import static org.junit.Assert.*;

import com.jalvedex.TestWait;
import com.jalvedex.analytics.dispatch.DispatchTask;
import com.jalvedex.analytics.dispatch.DispatchThread;
import com.jalvedex.analytics.dispatch.Event;
import com.jalvedex.analytics.dispatch.HttpUploader;
import com.jalvedex.analytics.dispatch.LocalEventStore;
import com.jalvedex.server.ServerRule;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.apache.http.HttpHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
         AnalyticsLifecycle.flush();
         return uploaded("alert_install") != null;
      });
      Map<String, String> event = uploaded("alert_install");
      assertEquals("client_ggnes_update", event.get("cat"));
      assertEquals("install", event.get("lab"));
      assertEquals("com.ggnes.nekketsusoccerleague", event.get("key"));
   }

   /** After an HTTP/1.0 reply closes its connection, the next upload's events share one new connection. */
   @Test
   public void uploadKeepsNewConnectionAfterClosingReply() throws Exception {
      ServerSocket listen = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
      AtomicInteger connections = new AtomicInteger(), requests = new AtomicInteger();
      new Thread(() -> {
         try {
            while (true) {
               try (Socket s = listen.accept()) {
                  String version = connections.getAndIncrement() == 0 ? "HTTP/1.0" : "HTTP/1.1";
                  BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                  for (String line; (line = in.readLine()) != null; ) {
                     if (line.isEmpty()) {
                        requests.incrementAndGet();
                        s.getOutputStream().write((version + " 200 OK\r\nContent-Length: 0\r\n\r\n").getBytes());
                     }
                  }
               }
            }
         } catch (IOException closed) {
         }
      }).start();
      DispatchThread uploads = new DispatchThread(new LocalEventStore(RuntimeEnvironment.getApplication()),
            new HttpUploader(new HttpHost("127.0.0.1", listen.getLocalPort())), "key", "secret");
      new DispatchTask(uploads, new Event[] {event()}).run();
      new DispatchTask(uploads, new Event[] {event(), event()}).run();
      uploads.sender.close();
      listen.close();
      assertEquals(3, requests.get());
      assertEquals(2, connections.get());
   }

   private static Event event() {
      return new Event(0, "client_ggnes_update", "alert_install", "install", 1, 0);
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
