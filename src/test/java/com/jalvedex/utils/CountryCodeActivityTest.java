package com.jalvedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The plain Application keeps the SDK's own start-up out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CountryCodeActivityTest {

   /** Picking a country returns its code with the page's action, which the page then runs. */
   @Test
   public void pickReturnsCodeAndAction() {
      Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountryCodeActivity.class)
            .putExtra("action", "setcountry");
      CountryCodeActivity activity = Robolectric.buildActivity(CountryCodeActivity.class, intent).setup().get();
      ListView list = activity.getListView();
      // The position stays -1 if no row ends in "(JP)". If several rows match, the last one wins.
      int position = -1;
      for (int i = 0; i < list.getCount(); i++) {
         // Each row is display text that ends with the code in brackets.
         if (((String) list.getItemAtPosition(i)).endsWith("(JP)")) {
            position = i;
         }
      }
      shadowOf(list).performItemClick(position);

      assertTrue(activity.isFinishing());
      assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
      assertEquals("JP", shadowOf(activity).getResultIntent().getStringExtra("code"));
      // The action goes back unchanged, so the page knows what to run with the code.
      assertEquals("setcountry", shadowOf(activity).getResultIntent().getStringExtra("action"));
   }
}
