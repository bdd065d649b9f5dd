package com.jalvedex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.web.WebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickServiceTest {

   /** A tapped notification opens its page over the tab screen; the service's end clears the notification. */
   @Test
   public void notificationTapOpensItsPage() {
      Application app = PapayaApp.getApplication();
      // The service is given the child_url extra and opens the tab screen, not the page itself;
      // the page only starts when that screen is set up.
      Robolectric.buildService(ClickService.class, new Intent().putExtra("child_url", "static_news")).create().startCommand(0, 1);
      Intent entry = shadowOf(app).getNextStartedActivity();
      assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());

      // The screen must be set up before the next started activity is read, because only then does
      // it pass the URL on as init_url.
      Robolectric.buildActivity(EntryActivity.class, entry).setup();
      Intent page = shadowOf(app).getNextStartedActivity();
      assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
      assertEquals("static_news", page.getStringExtra("init_url"));

      NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      // A notification is posted under the UPDATE id first, so a count of zero after destroy shows
      // the service's end cancelled it.
      manager.notify(NotifyingService.UPDATE, new Notification());
      Robolectric.buildService(NotifyingService.class).create().startCommand(0, 1).destroy();
      assertEquals(0, shadowOf(manager).size());
   }
}
