package com.jalvedex.checkin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import com.jalvedex.PapayaApp;
import com.jalvedex.server.ServerRule;
import com.jalvedex.service.PapayaService;
import com.jalvedex.web.PapayaWebContentProvider;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CheckinServiceTest {
   @Rule
   public ServerRule server = new ServerRule();

   /** A check-in game in front: the service shows the banner; tapping it checks in at the server and shows the result popup. */
   @Test
   public void foregroundCheckinGameLeadsToCheckinPopup() throws Exception {
      Context app = PapayaApp.getApplication();
      server.get().packageTypes.put("com.example.farm", 1);
      PackageInfo farm = new PackageInfo();
      farm.packageName = "com.example.farm";
      shadowOf(app.getPackageManager()).installPackage(farm);
      PapayaWebContentProvider.saveValue("checkin_url", "static_checkin");
      PapayaWebContentProvider.saveValue("checkin_secret", "s3cret");
      ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
      task.baseActivity = new ComponentName("com.example.farm", "com.example.farm.Main");
      task.numRunning = 1;
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

      ServiceController<PapayaService> service = Robolectric.buildService(PapayaService.class).create().startCommand(0, 1);
      // A later start (as each launch of the app gives) wakes the worker from its first long wait.
      CheckinBanner banner = Overlays.await(Overlays.window(CheckinBanner.class), () -> service.startCommand(0, 2));
      Overlays.tap(banner.bannerImage);
      CheckinDialog popup = Overlays.await(Overlays.window(CheckinDialog.class), null);
      service.destroy();

      assertEquals("Checked in to com.example.farm", popup.titleView.getText().toString());
      Map<String, String> checkin = server.get().checkins.get(0);
      assertEquals("com.example.farm", checkin.get("pac"));
      assertEquals("true", checkin.get("valid"));
   }

   /** The popup rule: closed for a week is 2, closed forever is 3, a week later it shows again and the flag resets. */
   @Test
   public void popupStateFollowsTheStoredCloseChoice() {
      PapayaWebContentProvider.saveValue("global_cache_checkin2_pop_closed", "1");
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP", "1");
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP_DATE", new Date().toGMTString());
      assertEquals(2, CheckinService.resolveCheckinState(null));
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP", "2");
      assertEquals(3, CheckinService.resolveCheckinState(null));
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP", "1");
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP_DATE",
            new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000).toGMTString());
      assertEquals(1, CheckinService.resolveCheckinState(null));
      assertEquals("0", PapayaWebContentProvider.loadValue("global_cache_checkin2_pop_closed"));
      assertEquals("0", PapayaApp.getApplication().getSharedPreferences("settings", 0)
            .getString("global_cache_checkin2_pop_closed", null));
   }
}
