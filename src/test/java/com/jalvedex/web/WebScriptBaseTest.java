package com.jalvedex.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.jalvedex.view.CustomDialog;

import org.json.JSONObject;
import com.jalvedex.PapayaApp;
import com.jalvedex.TestWait;
import com.jalvedex.server.ServerRule;
import com.jalvedex.social.internal.SocialSession;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebScriptBaseTest {
   @Rule
   public ServerRule server = new ServerRule();

   /** The bridge a page sees as window.Papaya. */
   static WebScriptBase papaya(WebActivity activity) {
      return (WebScriptBase) shadowOf(activity.controller.getCurrentView()).getJavascriptInterface("Papaya");
   }

   /** Device and page facts reach the page: system info and the page's query as JSON. */
   @Test
   public void deviceAndPageInfo() throws Exception {
      // Only the URL matters here: %20 is decoded to a space in "b", while __current__ keeps the
      // query as written.
      WebScriptBase papaya = papaya(TestPages.start("http://127.0.0.1:9/dir/page?a=1&b=x%20y"));
      assertEquals(Build.MODEL, new JSONObject(papaya.getSystemInfo()).getString("model"));
      JSONObject request = new JSONObject(papaya.getRequestJson());
      assertEquals("1", request.getString("a"));
      assertEquals("x y", request.getString("b"));
      assertEquals("/dir/page", request.getString("__page__"));
      assertEquals("/dir/page?a=1&b=x%20y", request.getString("__current__"));
   }

   /** A page's SQL store: tables with bound arguments, rows back as JSON; a new key's value. */
   @Test
   public void localSqlStore() {
      WebScriptBase papaya = papaya(TestPages.start("http://127.0.0.1:9/page"));
      // The arguments are a JSON array; a statement that succeeds gives 1 and one that fails gives
      // 0, as with the missing table below.
      assertEquals(1, papaya.db_scope_update_arguments_("s", 1, "create table t (name text, n integer)", "[]"));
      assertEquals(1, papaya.db_scope_update_arguments_("s", 1, "insert into t values (?, ?)", "[\"o'k\", 7]"));
      // Rows come back as arrays of strings, so 7 reads as "7"; the bound argument keeps the quote
      // in o'k intact.
      assertEquals("[[\"o'k\",\"7\"]]", papaya.db_scope_query_arguments_("s", 1, "select * from t where n > ?", "[5]"));
      assertEquals(0, papaya.db_scope_update_arguments_("s", 1, "insert into missing values (1)", "[]"));
      papaya.db_scope_key_value_("s", 1, "k", "v1");
      assertEquals("v1", papaya.db_scope_key_("s", 1, "k"));
   }

   /** A page's indicator made by viewCreate_type_ (type 1) shows, moves and hides. */
   @Test
   public void createdIndicatorShowsMovesAndHides() {
      WebScriptBase papaya = papaya(TestPages.start("http://127.0.0.1:9/page"));
      papaya.viewCreate_type_("spin", 1);
      papaya.indicatorShow_("spin");
      papaya.indicatorSet_x_y_w_h_("spin", 5, 6, 20, 30);
      // Show and move are posted to the main thread and take effect only after it is idled.
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(1, papaya.indicatorVisible_("spin"));
      assertEquals("[5, 6, 20, 30]", papaya.indicatorFrame_("spin"));
      papaya.indicatorHide_("spin");
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(0, papaya.indicatorVisible_("spin"));
   }

   /** alertShow_ puts the page's message up in the SDK's dialog. */
   @Test
   public void alertShowsDialog() {
      WebScriptBase papaya = papaya(TestPages.start("http://127.0.0.1:9/page"));
      papaya.alertShow_("Saved!");
      shadowOf(Looper.getMainLooper()).idle();
      assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
            && "Saved!".equals(((TextView) ((CustomDialog) d).findView("dialog_message")).getText().toString())));
   }

   /** POTP: a page's registered type pushed by the server reloads the page; potpSend goes to the server. */
   @Test
   public void potpChannel() throws Exception {
      WebActivity activity = TestPages.start("static_home");
      WebScriptBase papaya = papaya(activity);
      PPYWebView before = activity.controller.getCurrentView();
      try {
         // POTP needs a logged-in session, both to register a type and to receive the server's
         // push.
         TestWait.until(() -> SocialSession.getInstance().isLoggedIn(), 5000);
         papaya.potpRegister(1);
         server.get().send(SocialSession.getInstance().getUserId(), 1);
         // A reload swaps in a new view, so it shows as a change of object identity.
         TestWait.until(() -> activity.controller.getCurrentView() != before, 5000);
         TestWait.until(() -> WebViewControllerTest.loaded(activity.controller.getCurrentView()) != null, 5000);

         papaya.potpSend(77, "[5, \"x\"]");
         // The server records each command as a Vector: the type first, then the page's JSON array
         // flattened after it.
         TestWait.until(() -> server.get().commands.contains(new java.util.Vector<Object>(Arrays.asList(77, 5, "x"))), 5000);
      } finally {
         // The social connection is closed so it doesn't carry over into the other tests.
         PapayaApp.socialService.disconnect();
      }
   }

   /** Ajax: the reply goes to the page's callback (1, or 0 on failure), is readable converted and kept in the db. */
   @Test
   public void ajaxRepliesToPageCallback() throws Exception {
      WebActivity activity = TestPages.start("static_home");
      PPYWebView view = activity.controller.getCurrentView();
      WebScriptBase papaya = papaya(activity);
      papaya.ajaxStart_url_callback_db_scope_key_life_("static_news?n=3", "got", 1, "cache", 1, "news", -1);
      // The callback gets the url and 1 on success.
      TestWait.until(() -> "javascript:got('static_news?n=3', 1)".equals(shadowOf(view).getLastLoadedUrl()), 5000);
      assertTrue(papaya.ajaxGet_convert_("static_news?n=3", 1).contains("<li>n = 3</li>"));
      assertTrue(papaya.db_scope_key_("cache", 1, "news").contains("<h1>static_news</h1>"));

      papaya.ajaxStart_url_callback_("http://127.0.0.1:9/x", "got", 0);
      TestWait.until(() -> "javascript:got('http://127.0.0.1:9/x', 0)".equals(shadowOf(view).getLastLoadedUrl()), 5000);
   }

   /** Navigation from the page: the history as JSON, its count and index, and back over an extra page. */
   @Test
   public void historyAndBack() {
      WebActivity activity = TestPages.start("static_home");
      WebViewController controller = activity.controller;
      PPYWebView home = controller.getCurrentView();
      controller.shouldOverrideUrlLoading(home, "papaya://slidenewpage?static_a");
      controller.shouldOverrideUrlLoading(controller.getCurrentView(), "papaya://slidenewpage?static_b");
      WebScriptBase papaya = papaya(activity);
      String base = server.get().getBaseUrl() + "social/";
      assertEquals("[\"" + base + "static_home\",\"" + base + "static_a\",\"" + base + "static_b\"]",
            papaya.histories().replace("\\/", "/"));
      assertEquals(3, papaya.historyCount());
      // The index counts from 0, so the third page is 2.
      assertEquals(2, papaya.historyIndex());

      papaya.back(1);
      shadowOf(Looper.getMainLooper()).idle();
      assertSame(home, controller.getCurrentView());
      // The bridge is looked up again because back changed the current view.
      assertEquals(1, papaya(activity).historyCount());
   }
}
