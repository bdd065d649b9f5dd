package com.jalvedex.checkin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jalvedex.PapayaApp;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.checkin.dispatch.EventDispatcher;
import com.jalvedex.server.ServerRule;
import com.jalvedex.service.PapayaService;
import com.jalvedex.web.PapayaWebContentProvider;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@RunWith(RobolectricTestRunner.class)
public class CheckinServiceTest {
   @Rule
   public ServerRule server = new ServerRule();

   /** A check-in game in front: the service shows the banner; tapping it checks in at the server and shows the result popup. */
   @Test
   public void foregroundCheckinGameLeadsToCheckinPopup() throws Exception {
      Context app = PapayaApp.getApplication();
      // The game must be both known to the server and installed for the banner to show.
      server.get().packageTypes.put("com.example.farm", 1);
      PackageInfo farm = new PackageInfo();
      farm.packageName = "com.example.farm";
      shadowOf(app.getPackageManager()).installPackage(farm);
      PapayaWebContentProvider.saveValue("checkin_url", "static_checkin");
      PapayaWebContentProvider.saveValue("checkin_secret", "s3cret");
      ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
      task.baseActivity = new ComponentName("com.example.farm", "com.example.farm.Main");
      task.numRunning = 1;
      // A running task whose base activity is the farm's puts it in front.
      shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

      ServiceController<PapayaService> service = Robolectric.buildService(PapayaService.class).create().startCommand(0, 1);
      // A later start (as each launch of the app gives) wakes the worker from its first long wait.
      CheckinBanner banner = Overlays.await(Overlays.window(CheckinBanner.class), () -> service.startCommand(0, 2));
      Overlays.tap(banner.bannerImage);
      CheckinDialog popup = Overlays.await(Overlays.window(CheckinDialog.class), null);
      // Stops the worker before the assertions, so it cannot act after the test.
      service.destroy();

      assertEquals("Checked in to com.example.farm", popup.titleView.getText().toString());
      // The first check-in the server got.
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
      // Closed for a week with today's date: still inside the week, so 2.
      assertEquals(2, CheckinService.resolveCheckinState(null));
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP", "2");
      // "2" means closed forever, whatever the date.
      assertEquals(3, CheckinService.resolveCheckinState(null));
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP", "1");
      // Eight days ago, more than the week, so the popup shows again (1).
      PapayaWebContentProvider.saveValue("GLOBAL_SETTING_DISABLE_TEMP_DATE",
            new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000).toGMTString());
      assertEquals(1, CheckinService.resolveCheckinState(null));
      // The closed flag is reset in both stores: the content provider and the "settings"
      // preferences.
      assertEquals("0", PapayaWebContentProvider.loadValue("global_cache_checkin2_pop_closed"));
      assertEquals("0", PapayaApp.getApplication().getSharedPreferences("settings", 0)
            .getString("global_cache_checkin2_pop_closed", null));
   }

   /** A system that refuses the running-task query (no GET_TASKS). */
   @Implements(ActivityManager.class)
   public static class TasksRefused extends ShadowActivityManager {
      @Implementation
      @Override
      protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int max) {
         // The error a system without GET_TASKS gives.
         throw new SecurityException("GET_TASKS");
      }
   }

   /** The periodic foreground check goes on when the task query is refused: it sees no app in front. */
   @Test
   @Config(shadows = TasksRefused.class)
   public void foregroundCheckWithTheTaskQueryRefused() {
      CheckinService service = new CheckinService(PapayaApp.getApplication());
      // Must not throw; with no task list, "" means no app in front.
      service.checkForegroundChange();
      assertEquals("", service.lastPackage);
   }

   /** The close-choice popup on a 2x screen: texts of 14 and 9 dp; shown again, it stays one window. */
   @Test
   @Config(qualifiers = "xhdpi")
   public void closeChoicePopupSizesItsTextsAndShowsAgain() throws Exception {
      CheckinDialog popup = new CheckinDialog(PapayaApp.getApplication(), 2);
      popup.show();
      // xhdpi is scale 2: 14 dp gives 28 px, 9 dp gives 18 px.
      assertEquals(28f, ((TextView) popup.findViewById(ResourceHelper.getViewId("dialog_message"))).getTextSize(), 0f);
      // This group's id is "checkin".hashCode(); its first child is the smaller text.
      assertEquals(18f, ((TextView) ((ViewGroup) popup.findViewById("checkin".hashCode())).getChildAt(0)).getTextSize(), 0f);
      popup.show();
      // Showing again must keep this same dialog as the visible window.
      assertEquals(popup, Overlays.await(Overlays.window(CheckinDialog.class), null));
   }

   /** Once the event dispatcher is stopped, its pending run does not come. */
   @Test
   public void stoppedEventDispatcherRunsNoMore() {
      EventDispatcher.getInstance().start(1, PapayaApp.getApplication(), CheckinEventStore.getInstance());
      EventDispatcher.getInstance().stop();
      // Two seconds of main-looper tasks: anything still posted by the dispatcher would run here.
      shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
   }
}
