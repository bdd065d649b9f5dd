package com.jalvedex.social.internal.c;

import static org.junit.Assert.*;

import android.app.Activity;
import com.jalvedex.TestWait;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.server.ServerRule;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {
   @Rule public ServerRule server = new ServerRule();

   /** Recommend without a text of one's own sends the app's template (type 1) to the friends through the server. */
   @Test
   public void recommendSendsTheTemplateMessage() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      RecommendDialog dialog = new RecommendDialog(activity, "");
      dialog.show();
      dialog.findViewById(ResourceHelper.getViewId("dialog_button_positive")).performClick();
      TestWait.until(() -> payload() != null);
      JSONObject sent = new JSONObject(payload());
      assertEquals("w_send_message", sent.getString("m"));
      assertEquals(1, sent.getInt("type"));
      assertTrue(sent.getString("text").contains(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo())));
   }

   /** The payload of the last request that had one. */
   private String payload() {
      String payload = null;
      synchronized (server.get().requests) {
         for (Map<String, String> r : server.get().requests) {
            payload = r.containsKey("payload") ? r.get("payload") : payload;
         }
      }
      return payload;
   }
}
