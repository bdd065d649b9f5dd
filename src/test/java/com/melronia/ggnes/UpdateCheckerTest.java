package com.melronia.ggnes;

import static com.jalvedex.checkin.Overlays.await;
import static com.jalvedex.checkin.Overlays.startedService;
import static com.jalvedex.checkin.Overlays.window;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.ggnes.nekketsusoccerleague.R;
import com.jalvedex.TestWait;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.checkin.CheckinDialog2;
import com.jalvedex.server.ServerRule;
import java.io.File;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
   @Rule
   public ServerRule server = new ServerRule();

   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * The APK is 20 bytes. A part of 8 leaves 12 to fetch, with a Range starting at 8.
    */
   private final byte[] apk = "0123456789abcdefghij".getBytes();
   private final File part = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
         "update_2.0.apk");
   /**
    * The resume state is kept beside the part. It holds 8 bytes: the total size, then the bytes
    * done, 4 bytes each from intToBytes.
    */
   private final File cfg = new File(part + ".cfg");

   /**
    * This also mounts external storage, because the update is downloaded to the public Downloads
    * folder.
    */
   static void useNetwork(int type, int subtype) {
      ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
      shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                  NetworkInfo.State.CONNECTED));
   }

   /** A download cut off earlier: the part file and its .cfg (total size, bytes done). */
   private void leavePart(String done, int total) throws Exception {
      part.getParentFile().mkdirs();
      Files.write(part.toPath(), done.getBytes());
      // For leavePart("ABCDEFGH", 20), bytes 0 to 3 hold 20 and bytes 4 to 7 hold 8.
      byte[] state = new byte[8];
      System.arraycopy(UpdateDownloadTask.intToBytes(total), 0, state, 0, 4);
      System.arraycopy(UpdateDownloadTask.intToBytes(done.length()), 0, state, 4, 4);
      Files.write(cfg.toPath(), state);
   }

   /** The launcher's update check on Wi-Fi: the update service downloads, then the install prompt shows. */
   private CheckinDialog2 checkOnWifi() throws Exception {
      server.get().setUpdate("2.0", apk);
      useNetwork(ConnectivityManager.TYPE_WIFI, 0);
      Robolectric.buildActivity(RomManager.class).setup();
      // Robolectric records a started service but never runs it. So the service is built from the
      // intent the launcher sent, once that intent appears.
      Robolectric.buildService(PPYUpdateService.class, await(startedService(PPYUpdateService.class), null)).create()
            .startCommand(0, 1);
      return await(window(CheckinDialog2.class), null);
   }

   private static String text(CheckinDialog2 dialog, String id) {
      return ((TextView) dialog.findViewById(ResourceHelper.getViewId(id))).getText().toString();
   }

   @Test
   public void newerVersionIsDownloadedResumingThePartAndOffersInstall() throws Exception {
      leavePart("ABCDEFGH", apk.length);
      CheckinDialog2 prompt = checkOnWifi();
      assertEquals(app.getString(R.string.ppy_update_title), text(prompt, "dialog_title"));
      prompt.findViewById(ResourceHelper.getViewId("dialog_button_positive")).performClick();

      Intent install = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, install.getAction());
      assertEquals(Uri.fromFile(part), install.getData());
      // The 8 bytes already on disk stay: only the rest was asked for (Range) and appended.
      assertEquals("ABCDEFGH89abcdefghij", new String(Files.readAllBytes(part.toPath())));
      // A finished download leaves no resume state behind.
      assertFalse(cfg.exists());
   }

   @Test
   public void partOfAnotherSizeIsFetchedAgainFromTheStart() throws Exception {
      // A total of 99 does not match the 20 bytes served, so the part is dropped and the whole APK
      // is fetched again.
      leavePart("ABCDEFGH", 99);
      checkOnWifi();
      assertEquals(new String(apk), new String(Files.readAllBytes(part.toPath())));
   }

   /** A download whose first request fails keeps the part and its resume state, and offers no install. */
   @Test
   public void failedDownloadKeepsThePartToResume() throws Exception {
      leavePart("ABCDEFGH", apk.length);
      byte[] state = Files.readAllBytes(cfg.toPath());
      // No file is kept under "gone", so the server answers 404 to the first request.
      UpdateDownloadTask task = new UpdateDownloadTask(app, server.get().getBaseUrl() + "download/gone", part.getPath(),
            new UpdateProgressNotifier(app));
      task.execute(100);
      TestWait.until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
      assertNull(window(CheckinDialog2.class).call());
      assertArrayEquals(state, Files.readAllBytes(cfg.toPath()));
   }

   @Test
   public void serviceRestartedWithoutAnIntentStopsItself() {
      PPYUpdateService service = Robolectric.buildService(PPYUpdateService.class).create().get();
      // A sticky service restarted after its process died gets a null intent.
      service.onStartCommand(null, 0, 1);
      assertTrue(shadowOf(service).isStoppedBySelf());
   }

   @Test
   public void onMobileDataTheDownloadWaitsForConsent() throws Exception {
      server.get().setUpdate("2.0", apk);
      useNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
      Robolectric.buildActivity(RomManager.class).setup();
      CheckinDialog2 ask = await(window(CheckinDialog2.class), null);
      assertEquals(app.getString(R.string.ppy_update_inquire_title), text(ask, "dialog_title"));
      assertNull(startedService(PPYUpdateService.class).call());

      ask.findViewById(ResourceHelper.getViewId("dialog_button_positive")).performClick();
      Intent download = startedService(PPYUpdateService.class).call();
      // setUpdate names the file after nextId, which is 1 in the new server of each test, hence
      // update1.
      assertEquals(server.get().getBaseUrl() + "download/update1?p=update_2.0", download.getStringExtra("urlstring"));
   }
}
