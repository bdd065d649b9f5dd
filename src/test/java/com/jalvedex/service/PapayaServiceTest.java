package com.jalvedex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.jalvedex.PapayaApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PapayaServiceTest {

   /** Started with the SDK, the service wins the ordered broadcast for its check-in plugin and runs it at the plugin's interval. */
   @Test
   public void serviceRunsItsPlugin() throws InterruptedException {
      Intent start = shadowOf(PapayaApp.getApplication()).getNextStartedService();
      assertEquals(PapayaService.class.getName(), start.getComponent().getClassName());

      ServiceController<PapayaService> controller = Robolectric.buildService(PapayaService.class, start).create().startCommand(0, 1);
      PapayaService service = controller.get();
      BaseService plugin = (BaseService) service.plugins.get(0);
      for (int i = 0; i < 500 && !plugin.isActive(); i++) { // the worker broadcasts; the result comes back on the UI thread
         shadowOf(Looper.getMainLooper()).idle();
         Thread.sleep(10);
      }
      assertTrue(plugin.isActive());
      assertEquals(plugin.getIntervalMillis(), service.pollInterval);

      controller.destroy();
   }
}
