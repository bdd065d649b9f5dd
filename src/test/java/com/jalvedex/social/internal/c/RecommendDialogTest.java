package com.jalvedex.social.internal.c;

import static org.junit.Assert.*;

import android.app.Activity;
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
      JSONObject sent = null;
      for (int i = 0; i < 500 && sent == null; i++) {
         Thread.sleep(20);
         synchronized (server.get().requests) {
            for (Map<String, String> r : server.get().requests) {
               sent = r.containsKey("payload") ? new JSONObject(r.get("payload")) : sent;
            }
         }
      }
      assertEquals("w_send_message", sent.getString("m"));
      assertEquals(1, sent.getInt("type"));
      assertTrue(sent.getString("text").contains(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo())));
   }
}
