package com.jalvedex.facebook;

import static org.junit.Assert.*;

import android.app.Activity;
import com.jalvedex.PapayaApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

   /** The sign-in stand-in refuses: the user is told. */
   @Test
   public void facebookLoginReportsFailure() {
      // Login needs an activity to start from.
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      FacebookManager.login(activity);
      // The text comes from the string resource by name.
      assertEquals(PapayaApp.getStringByName("toast_failed_facebook_connect"), ShadowToast.getTextOfLatestToast());
   }
}
