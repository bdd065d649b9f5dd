package com.jalvedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.social.SocialHelper;
import com.jalvedex.web.WebActivity;
import com.jalvedex.PapayaApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {

   /** The host's "More games" call starts the tab screen on the game tab; its WebActivity child loads static_games. */
   @Test
   public void openPageStartsEntryActivityOnTheGameTab() {
      Application app = RuntimeEnvironment.getApplication();
      AppBridge.openPage(app, "static_games", "game");
      Intent started = shadowOf(app).getNextStartedActivity();
      assertEquals(EntryActivity.class.getName(), started.getComponent().getClassName());
      assertEquals("game", started.getStringExtra("active_tab"));

      EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, started).setup().get();
      WebActivity child = (WebActivity) entry.getCurrentActivity();
      assertEquals("static_games", child.getIntent().getStringExtra("init_url"));
      assertSame(entry, AppBridge.getActiveActivity());

      // A second request for a tab from inside the group switches the tab instead of starting anything.
      AppBridge.openPage(child, null, "apps");
      assertEquals("static_moreapps", ((WebActivity) entry.getCurrentActivity()).getIntent().getStringExtra("init_url"));
      assertNull(shadowOf(app).getNextStartedActivity());
   }

   /** Style 9 on the resumed SDK activity asks to exit; Yes shuts the SDK down and finishes the activities. */
   @Test
   public void exitConfirmationShutsDownTheSdk() {
      ActivityController<EntryActivity> controller = Robolectric.buildActivity(EntryActivity.class).setup();
      AppBridge.showOverlayDialog(9);
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals(PapayaApp.getStringByName("base_exit_confirm"),
            ((TextView) dialog.findViewById(com.jalvedex.base.ResourceHelper.getViewId("dialog_message"))).getText().toString());

      dialog.findViewById(com.jalvedex.base.ResourceHelper.getViewId("dialog_button_positive")).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      assertFalse(dialog.isShowing());
      assertFalse(PapayaApp.isInitialized());
      assertTrue(controller.get().isFinishing());
      assertNull(AppBridge.getActiveActivity());

      SocialHelper.initialize(); // the launcher's call starts it again
      assertTrue(PapayaApp.isInitialized());
   }
}
