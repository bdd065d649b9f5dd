package com.jalvedex.social.internal.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.Challenge;
import com.jalvedex.social.internal.ChallengeDispatcher;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChallengeAcceptDialogTest {
   @Rule public ServerRule server = new ServerRule();

   /** Accepting asks the server (w_challenge_accept), closes the SDK screens and hands the challenge to the game; a gone one fails. */
   @Test
   public void acceptedChallengeReachesTheGame() {
      // The sender 1001 and the payload "level=3" are checked later, and the returned rid is the
      // id that gets accepted.
      int rid = server.get().addChallenge(5, 1001, 1002, "beat me", "level=3");
      Activity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
      ChallengeAcceptDialog dialog = new ChallengeAcceptDialog(activity);
      dialog.acceptChallenge(rid);
      // The dialog stays up while the request runs.
      assertTrue(dialog.isShowing());
      TestWait.until(() -> ChallengeDispatcher.getInstance().getAcceptedChallenge() != null
            && ChallengeDispatcher.getInstance().getAcceptedChallenge().getId() == rid, 20000);
      // Running the main looper carries out the screen finishing and the dialog dismissal that
      // follow the accept.
      shadowOf(Looper.getMainLooper()).idle();
      Challenge challenge = ChallengeDispatcher.getInstance().getAcceptedChallenge();
      assertEquals("level=3", challenge.getPayloadText());
      assertEquals(1001, challenge.getSenderId());
      assertTrue(activity.isFinishing());
      assertFalse(dialog.isShowing());

      new ChallengeAcceptDialog(activity).acceptChallenge(rid); // taken already
      // A challenge that is already taken is reported only as a toast with the
      // fail_accept_challenge string.
      TestWait.until(() -> PapayaApp.getStringByName("fail_accept_challenge").equals(ShadowToast.getTextOfLatestToast()), 20000);
   }
}
