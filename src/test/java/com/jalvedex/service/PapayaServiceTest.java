package com.jalvedex.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.jalvedex.PapayaApp;
import com.jalvedex.SdkRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PapayaServiceTest {
   @Rule public SdkRule sdk = new SdkRule();

   /** The service wins the ordered broadcast for its check-in plugin and runs it; a newer peer app takes it over. */
   @Test
   public void serviceRunsItsPluginUntilANewerPeerClaimsIt() {
      ServiceLoader.init(PapayaApp.getApplication());
      Intent start = shadowOf(PapayaApp.getApplication()).getNextStartedService();
      assertEquals(PapayaService.class.getName(), start.getComponent().getClassName());

      ServiceController<PapayaService> controller = Robolectric.buildService(PapayaService.class, start).create().startCommand(0, 1);
      PapayaService service = controller.get();
      BaseService plugin = (BaseService) service.plugins.get(0);
      for (int i = 0; i < 200 && !plugin.isActive(); i++) { // the worker broadcasts; the result comes back on the UI thread
         shadowOf(Looper.getMainLooper()).idle();
         Thread.yield();
      }
      assertTrue(plugin.isActive());
      assertEquals(plugin.getIntervalMillis(), service.pollInterval);

      Bundle peer = new Bundle();
      peer.putInt("PRIORITY", service.keyResolver.priorityOf(plugin.getServiceName()) + 1);
      peer.putString("PACKAGENAME", "com.other.game");
      peer.putString("TIMESTAMP", service.currentTimestamp());
      service.sendOrderedBroadcast(new Intent(service.keyResolver.actionFor(plugin.getServiceName())), null, null, null,
            Activity.RESULT_OK, null, peer);
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(plugin.isActive());
      controller.destroy();
   }
}
