package com.jalvedex.social.internal.dialog;

import static org.junit.Assert.*;

import android.app.Activity;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.internal.SocialSession;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {
   @Rule public ServerRule server = new ServerRule();

   /** Recommend without a text of one's own sends the app's template to the friends (here the user's own entry). */
   @Test
   public void recommendSendsTheTemplateMessage() throws Exception {
      TestWait.until(() -> PapayaApp.getRmsStore().hasAccount());
      int me = SocialSession.getInstance().getUserId();
      // The user is added as their own friend, so the recommendation lands on an account the test
      // can read.
      server.get().addFriend(me, me);
      // The dialog is opened only once the friend has reached the local store.
      TestWait.until(() -> PapayaApp.getRmsStore().getFriends().count() == 1);
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      // An empty text means the app's template is sent.
      RecommendDialog dialog = new RecommendDialog(activity, "");
      dialog.show();
      dialog.findViewById(ResourceHelper.getViewId("dialog_button_positive")).performClick();
      // The list is taken once and then polled, so the wait works only if messages are added to
      // this same list.
      List<?> received = PapayaApp.getRmsStore().getFriends().findById(me).getMessages();
      TestWait.until(() -> received.size() == 1);
      // The template carries the application's label.
      assertTrue(received.get(0).toString().contains(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo())));
   }
}
