package com.melronia.ggnes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.jalvedex.PapayaApp;
import com.jalvedex.billing.BillingFactory;
import com.jalvedex.billing.BillingService;
import com.jalvedex.social.internal.SocialSession;
import java.lang.reflect.Method;
import org.json.JSONObject;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host-side support, the application of every test and the start (robolectric.properties): the app itself. The SDK
 * keeps its state in statics, which outlive one test's application, so after each test it is shut down the app's own
 * way and the next test's application starts it afresh; no activity, socket or stale application passes on. The
 * device login, the billing handler and the Market binding (they hold the old application) are forgotten too, as in a
 * new process: each test has a new application and a new server.
 */
public class TestGGNesApplication extends GGNesApplication implements TestLifecycleApplication {
   /**
    * Nothing is set up here: each test gets a new application, and afterTest already cleared what
    * the previous one left behind.
    */
   @Override
   public void beforeTest(Method method) {
   }

   @Override
   public void prepareTest(Object test) {
   }

   @Override
   public void afterTest(Method method) {
      PapayaApp.shutdown();
      // This runs what the shutdown posted to the main looper before the statics below are
      // cleared.
      shadowOf(Looper.getMainLooper()).idle();
      ReflectionHelpers.callInstanceMethod(SocialSession.getInstance(), "update",
            ClassParameter.from(JSONObject.class, new JSONObject()));
      ReflectionHelpers.setStaticField(BillingFactory.class, "instance", null);
      ReflectionHelpers.setStaticField(BillingService.class, "marketBillingService", null);
   }
}
