package com.jalvedex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PapayaServiceTest {

   /** Started with the SDK, the service wins the ordered broadcast for its check-in plugin and runs it at the plugin's interval. */
   @Test
   public void serviceRunsItsPlugin() {
      // No test code starts the service, so this intent comes from the SDK's own start-up, and its
      // extras are passed on unchanged.
      Intent start = shadowOf(PapayaApp.getApplication()).getNextStartedService();
      assertEquals(PapayaService.class.getName(), start.getComponent().getClassName());

      ServiceController<PapayaService> controller = Robolectric.buildService(PapayaService.class, start).create().startCommand(0, 1);
      PapayaService service = controller.get();
      BaseService plugin = (BaseService) service.plugins.get(0);
      TestWait.until(plugin::isActive, 5000); // the worker broadcasts; the result comes back on the UI thread
      // The interval is read only after isActive turns true, since the plugin's result arrives on
      // the UI thread.
      assertEquals(plugin.getIntervalMillis(), service.pollInterval);

      // Destroying the service keeps its polling from running into later tests.
      controller.destroy();
   }
}
