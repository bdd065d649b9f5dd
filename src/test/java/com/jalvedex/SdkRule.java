package com.jalvedex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the SDK keeps its state in statics, which outlive a Robolectric test's application. This rule tears the
 * SDK down the app's own way (PapayaApp.shutdown) and starts it again through this test's application, and tears it
 * down after the test, so no activity, socket or stale application passes to the next test.
 * {@code @Rule public SdkRule sdk = new SdkRule();}
 */
public class SdkRule extends ExternalResource {
   @Override
   protected void before() {
      after();
      RuntimeEnvironment.getApplication().onCreate();
   }

   @Override
   protected void after() {
      PapayaApp.shutdown();
      shadowOf(Looper.getMainLooper()).idle();
   }
}
