package com.jalvedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvedex.CacheManager;
import com.jalvedex.TestWait;
import com.jalvedex.base.EntryActivity;
import com.jalvedex.base.ResourceHelper;
import com.jalvedex.utils.CountryCodeActivity;
import com.jalvedex.view.CustomDialog;
import com.jalvedex.view.OverlayProgressDialog;
import java.io.File;

import com.jalvedex.server.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewControllerTest {
   @Rule
   public ServerRule server = new ServerRule();

   static String loaded(PPYWebView view) {
      // Null until the page's HTML has been loaded as data.
      return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
   }

   /** The home page comes from the server; a new-page link stacks a second page, and back shows the first again. */
   @Test
   public void pageLoadsFromServerAndHistoryGoesBack() throws Exception {
      WebActivity activity = TestPages.start("static_home");
      WebViewController controller = activity.controller;
      PPYWebView home = controller.getCurrentView();
      TestWait.until(() -> loaded(home) != null, 5000);
      assertTrue(loaded(home).contains("<h1>static_home</h1>"));
      // The HTML is loaded as data with the server URL as its base, so its relative links resolve
      // against the server.
      assertEquals(server.get().getBaseUrl() + "social/static_home", shadowOf(home).getLastLoadDataWithBaseURL().baseUrl);

      assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, "papaya://slidenewpage?static_games"));
      PPYWebView games = controller.getCurrentView();
      TestWait.until(() -> loaded(games) != null, 5000);
      assertTrue(loaded(games).contains("<h1>static_games</h1>"));
      assertEquals(2, controller.getHistory().getCount());

      activity.onBackPressed();
      assertSame(home, controller.getCurrentView());
      assertEquals(1, controller.getHistory().getCount());
      // A page popped by back is closed, not kept.
      assertTrue(games.isClosed());
      assertFalse(activity.isFinishing());
      // Back on the only page left finishes the activity.
      activity.onBackPressed();
      assertTrue(activity.isFinishing());
   }

   /** The mask covers a loading page until it is finished; the page hears of it, and of the screen pausing. */
   @Test
   public void pageEventsReachTheScript() throws Exception {
      WebActivity activity = TestPages.start("static_home");
      PPYWebView home = activity.controller.getCurrentView();
      TestWait.until(() -> loaded(home) != null, 5000);
      assertEquals(View.VISIBLE, activity.controller.loadingView.getVisibility());
      // onPageFinished is called by hand here, because the WebView under test never calls it.
      shadowOf(home).getWebViewClient().onPageFinished(home, shadowOf(home).getLastLoadDataWithBaseURL().baseUrl);
      assertEquals(View.GONE, activity.controller.loadingView.getVisibility());
      assertEquals("javascript:if (typeof webappeared != 'undefined') webappeared(true);", shadowOf(home).getLastLoadedUrl());
      activity.onPause();
      assertEquals("javascript:if (typeof webdisappeared != 'undefined') webdisappeared();;", shadowOf(home).getLastLoadedUrl());
   }

   /** A page that started the location manager gets no fix while its screen is paused, and gets fixes on resume. */
   @Test
   public void locationFixesWaitWhileScreenIsPaused() {
      WebActivity activity = TestPages.start("http://127.0.0.1:9/page");
      PPYWebView view = activity.controller.getCurrentView();
      view.getWebScript().startLocationManager();
      LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.LOCATION_SERVICE);
      Location fix = new Location(LocationManager.GPS_PROVIDER);
      fix.setLatitude(50.8);
      fix.setLongitude(-1.1);
      fix.setAccuracy(10);
      fix.setTime(System.currentTimeMillis());

      activity.onPause();
      // A fix while paused must not reach the page: the last script is still the pause notice.
      shadowOf(manager).simulateLocation(fix);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("javascript:if (typeof webdisappeared != 'undefined') webdisappeared();;",
            shadowOf(view).getLastLoadedUrl());
      activity.onResume();
      // The same fix after resume does reach the page, as latitude and longitude strings.
      shadowOf(manager).simulateLocation(fix);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals("javascript:if (typeof client_updatePosition != 'undefined') client_updatePosition('50.8','-1.1');",
            shadowOf(view).getLastLoadedUrl());
   }

   /** A map page's marker asked for before its map is shown is still made. */
   @Test
   public void mapMarkerBeforeMapIsShown() {
      assertNotNull(new WebViewMapController().addOverlay(50800000, -1100000, "here", 0));
   }

   /** A page that cannot be fetched brings up the load-failure notice with its close button. */
   @Test
   public void failingPageShowsLoadErrorDialog() throws Exception {
      // Nothing answers on port 9, so the page fails to load.
      TestPages.start("http://127.0.0.1:9/missing");
      TestWait.until(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, 5000);
      CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertEquals(RuntimeEnvironment.getApplication().getString(ResourceHelper.getStringId("fail_load_page")),
            ((TextView) dialog.findView("dialog_message")).getText().toString());
      dialog.findView("dialog_button_negative").performClick();
      assertTrue(!dialog.isShowing());
   }

   /** papaya://showcountry~ACTION opens the country list (request 6); its result runs ACTION('code') in the page. */
   @Test
   public void showCountryCommandRunsPageActionWithPickedCode() {
      WebActivity activity = TestPages.start("http://127.0.0.1:9/missing");
      PPYWebView view = activity.controller.getCurrentView();
      assertTrue(activity.controller.shouldOverrideUrlLoading(view, "papaya://showcountry~setcountry"));

      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(6, started.requestCode);
      assertEquals(CountryCodeActivity.class.getName(), started.intent.getComponent().getClassName());
      assertEquals("setcountry", started.intent.getStringExtra("action"));

      shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
            new Intent().putExtra("code", "JP").putExtra("action", "setcountry"));
      assertEquals("javascript:if (typeof setcountry != 'undefined') setcountry('JP');",
            shadowOf(view).getLastLoadedUrl());
   }

   /** papaya://clearcache from a tab page: the wait overlay shows while the disk cache is emptied, then closes. */
   @Test
   public void clearCacheCommandEmptiesDiskCacheBehindOverlay() throws Exception {
      EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
      // The web screen runs as the tab's local activity inside EntryActivity.
      WebViewController controller = ((WebActivity) entry.getLocalActivityManager().getCurrentActivity()).controller;
      // the tab's page waits for the session's sign-in
      TestWait.until(() -> controller.getCurrentView() != null, 5000);
      PPYWebView view = controller.getCurrentView();
      File cached = new File(CacheManager.getDiskCache().getCacheDir(), "img1");
      // A file in the cache folder shows the clearing: it has to be gone afterwards.
      assertTrue(cached.createNewFile());

      assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "papaya://clearcache"));
      // The overlay is checked right after the command, while the clearing is still under way.
      Dialog overlay = ShadowDialog.getLatestDialog();
      assertTrue(overlay instanceof OverlayProgressDialog && overlay.isShowing());
      TestWait.until(() -> !overlay.isShowing(), 5000);
      assertFalse(cached.exists());
   }
}
