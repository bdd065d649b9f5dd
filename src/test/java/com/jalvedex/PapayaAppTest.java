package com.jalvedex;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import com.jalvedex.social.Region;
import com.jalvedex.social.internal.SettingsHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PapayaAppTest {

   /** GGNesApplication starts the SDK with its settings stored. */
   @Test
   public void applicationStartsTheSdk() {
      assertEquals(Region.CHINA, SettingsHolder.getInstance().getSettings().getRegion());
   }

   /** The SDK finds its resources by name with the ppy_ prefix; a missing name gives "" or the red sentinel. */
   @Test
   public void resourcesAreFoundByName() {
      assertEquals("Yes", PapayaApp.getStringByName("base_yes"));
      assertEquals("", PapayaApp.getStringByName("no_such_string"));
      assertNotNull(PapayaApp.getDrawableByName("notify"));
      Drawable missing = PapayaApp.getDrawableByName("no_such_drawable");
      assertEquals(Color.RED, ((ColorDrawable) missing).getColor());
      assertSame(missing, PapayaApp.getDrawable(0));
   }
}
