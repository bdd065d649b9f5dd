package com.melronia.ggnes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.jalvedex.billing.MarketStandIn;
import com.jalvedex.server.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the app under Robolectric, its host, and drives it with the steps given in -Dsteps, separated by
 * ';': click:ID, type:ID=TEXT, key:NAME (e.g. BACK, DPAD_CENTER), menu:ID, dialog:positive|negative|neutral,
 * item:N (row N of the shown list), link:URL (the shown page follows a link), script:NAME(ARG,...) (the shown page's
 * script calls window.Papaya.NAME on a bridge thread of its own, as WebView does), back, wait:MILLIS (on the main
 * thread). Any other step on a dialog runs on the thread that shows it, which also prints and draws it. After each
 * step it prints the foreground activity, the shown dialog, the visible texts, the last toast and what a finished
 * script call returned, and saves the screen as target/screens/NN.png. Not part of the normal test run:
 * mvn test -Dtest=Launcher -Dsteps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

   /**
    * requestCode is -1 when the activity was not started for a result; only codes >= 0 get their
    * result delivered to the activity below.
    */
   private record Started(ActivityController<? extends Activity> controller, int requestCode) {
   }

   /**
    * Newest first: peek() is the foreground activity.
    */
   private final Deque<Started> stack = new ArrayDeque<>();
   private int shot;
   private static StandInServer server;
   private MarketStandIn market;
   private FutureTask<Object> script;
   private String scriptName;
   /**
    * The toast printed last, compared by identity so that each toast is printed once.
    */
   private Object toast;

   /** The SDK's server stand-in runs before the app starts and stops at the end. */
   @BeforeClass
   public static void startServer() {
      server = StandInServer.start();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @Test
   public void start() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
      market = new MarketStandIn(app);
      startActivity(launch, -1);
      report("start");
      // With no steps given, only the start is reported. Blank pieces, such as one after a
      // trailing ';', are skipped.
      for (String step : System.getProperty("steps", "").split(";")) {
         if (!step.isBlank()) {
            run(step.trim());
            report(step.trim());
         }
      }
   }

   private Activity top() {
      return stack.isEmpty() ? null : stack.peek().controller().get();
   }

   private void startActivity(Intent intent, int requestCode) throws ClassNotFoundException {
      @SuppressWarnings("unchecked")
      Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
      stack.push(new Started(controller, requestCode));
      controller.setup();
   }

   private void run(String step) throws Exception {
      // wait: always runs on the main thread so it can advance the main clock. Other steps run on
      // the thread that owns the shown dialog, if any.
      onThread(step.startsWith("wait:") ? null : looperOf(shownDialog()), () -> {
         runHere(step);
         return null;
      });
      settle();
   }

   /**
    * Runs the work on the looper's thread while the main looper idles, or here for none or the main one; gives up if
    * that thread ends first.
    */
   private static void onThread(Looper owner, Callable<Void> work) throws Exception {
      // Work for the main looper runs right here, since this thread is the one idling it.
      if (owner == null || owner == Looper.getMainLooper()) {
         work.call();
         return;
      }
      FutureTask<Void> onOwner = new FutureTask<>(work);
      new Handler(owner).post(onOwner);
      // The main looper keeps idling while waiting, because the other thread may post to it.
      // Checking that the owner is alive stops the wait if its loop ends first.
      while (!onOwner.isDone() && owner.getThread().isAlive()) {
         idle(10);
      }
      // get() rethrows a failure of the work. If the thread died first, there is no outcome to
      // report.
      if (onOwner.isDone()) {
         onOwner.get();
      }
   }

   private void runHere(String step) throws Exception {
      String[] parts = step.split(":", 2);
      String arg = parts.length > 1 ? parts[1] : "";
      Activity activity = top();
      Dialog dialog = shownDialog();
      switch (parts[0]) {
         case "click" -> findView(arg, activity, dialog).performClick();
         // Split at the first '=' only, so the text itself may contain '='.
         case "type" -> ((TextView) findView(arg.split("=", 2)[0], activity, dialog)).setText(arg.split("=", 2)[1]);
         case "key" -> {
            int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
            // Keys go to the shown dialog when there is one, else to the activity.
            View target = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
         }
         case "menu" -> shadowOf(activity).clickMenuItem(id(arg));
         // Any argument other than positive or negative presses the neutral button.
         case "dialog" -> ((AlertDialog) dialog).getButton(arg.equals("positive") ? AlertDialog.BUTTON_POSITIVE
               : arg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
         case "back" -> {
            if (dialog != null) {
               dialog.onBackPressed();
            } else {
               activity.onBackPressed();
            }
         }
         case "item" -> {
            // The dialog's own list wins; otherwise the last shown ListView in the activity is
            // used.
            ListView list = dialog instanceof AlertDialog alert && alert.getListView() != null ? alert.getListView()
                  : find(activity.getWindow().getDecorView(), ListView.class);
            int row = Integer.parseInt(arg);
            // The row view is built from the adapter, so rows that were never laid out can be
            // clicked too.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
         }
         case "link" -> {
            WebView page = find(activity.getWindow().getDecorView(), WebView.class);
            // Only the client's decision is asked; the return value is ignored and nothing is
            // loaded.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, arg);
         }
         case "script" -> callScript(find(activity.getWindow().getDecorView(), WebView.class), arg);
         case "wait" -> {
            // Real sleep gives other threads time; the main clock is then moved by the same amount
            // so its timers fire.
            Thread.sleep(Long.parseLong(arg));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
         }
         default -> System.out.println("unknown step: " + step);
      }
   }

   private static void idle(long millis) throws InterruptedException {
      // Idles the main looper, then sleeps for real so other threads run.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(millis);
   }

   /**
    * Calls the page bridge's method on a bridge thread with a looper, as WebView does, and waits until it returns or
    * shows a dialog of that thread (a blocking dialog runs its own message loop there until the user ends it).
    */
   private void callScript(WebView page, String call) throws Exception {
      Object bridge = shadowOf(page).getJavascriptInterface("Papaya");
      String name = call.substring(0, call.indexOf('('));
      String list = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
      String[] args = list.isBlank() ? new String[0] : list.split(",");
      Method method = null;
      // The last method with a matching name and argument count wins; overloads that differ only
      // in types are not told apart.
      for (Method candidate : bridge.getClass().getMethods()) {
         if (candidate.getName().equals(name) && candidate.getParameterCount() == args.length) {
            method = candidate;
         }
      }
      Object[] values = new Object[args.length];
      for (int i = 0; i < args.length; i++) {
         Class<?> type = method.getParameterTypes()[i];
         // int, boolean and double are parsed from trimmed text; any other type gets the raw
         // piece, spaces kept. Arguments cannot contain commas.
         values[i] = type == int.class ? Integer.valueOf(args[i].trim()) : type == boolean.class
               ? Boolean.valueOf(args[i].trim()) : type == double.class ? Double.valueOf(args[i].trim()) : args[i];
      }
      // An effectively final copy, so the lambda can capture it.
      Method chosen = method;
      scriptName = name;
      FutureTask<Object> task = new FutureTask<>(() -> chosen.invoke(bridge, values));
      script = task;
      Thread bridgeThread = new Thread(() -> {
         // The bridge thread gets a looper so the call can create handlers and dialogs on it.
         Looper.prepare();
         task.run();
      }, "JavaBridge");
      bridgeThread.start();
      // Waits at most about 10 s (1000 rounds of 10 ms). It returns early once a dialog of the
      // bridge thread shows, leaving the call running; report() prints its outcome once it is
      // done.
      for (int i = 0; i < 1000 && !task.isDone(); i++) {
         Looper owner = looperOf(shownDialog());
         if (owner != null && owner.getThread() == bridgeThread) {
            return;
         }
         idle(10);
      }
   }

   /** The looper of the thread that shows the dialog, or null. */
   private static Looper looperOf(Dialog dialog) {
      // A decor view that is not attached has no handler, which gives null.
      Handler owner = dialog == null ? null : dialog.getWindow().getDecorView().getHandler();
      return owner == null ? null : owner.getLooper();
   }

   /** The last shown view of the type under view, depth first. */
   private static <T extends View> T find(View view, Class<T> type) {
      // Later matches overwrite earlier ones, so the last shown match in depth-first order is
      // returned.
      T found = type.isInstance(view) && view.isShown() ? type.cast(view) : null;
      if (view instanceof ViewGroup group) {
         for (int i = 0; i < group.getChildCount(); i++) {
            T inner = find(group.getChildAt(i), type);
            found = inner != null ? inner : found;
         }
      }
      return found;
   }

   /** Runs what is due on the main looper, starts what the app started, and closes finished activities. */
   private void settle() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      // At most 10 rounds, so starts that keep starting each other cannot hang the run.
      for (int round = 0; round < 10; round++) {
         market.runStarts();
         Intent service;
         // Started services are only printed, never run.
         while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("service started: " + service.getComponent());
         }
         Activity activity = top();
         IntentForResult forResult = activity == null ? null : shadowOf(activity).getNextStartedActivityForResult();
         Intent next = shadowOf(app).getNextStartedActivity();
         // A start for a result from the top activity takes the place of a plain start seen in the
         // same round.
         if (forResult != null) {
            next = forResult.intent;
         }
         // Intents without a component, such as implicit views, are not started.
         if (next != null && next.getComponent() != null) {
            startActivity(next, forResult == null ? -1 : forResult.requestCode);
            continue;
         }
         if (activity != null && activity.isFinishing()) {
            Started done = stack.pop();
            // The finished activity is taken down first, then its result goes to the one below,
            // which then resumes.
            done.controller().pause().stop().destroy();
            if (top() != null && done.requestCode() >= 0) {
               shadowOf(top()).receiveResult(done.controller().getIntent(), shadowOf(activity).getResultCode(),
                     shadowOf(activity).getResultIntent());
            }
            if (top() != null) {
               stack.peek().controller().resume();
            }
            continue;
         }
         return;
      }
   }

   /** The last shown dialog still showing on a live thread: once a spinner closes, the dialog under it. */
   private static Dialog shownDialog() {
      List<Dialog> shown = ShadowDialog.getShownDialogs();
      // Newest first. A dialog whose thread has ended counts as gone even if isShowing() is still
      // true.
      for (int i = shown.size() - 1; i >= 0; i--) {
         Looper owner = looperOf(shown.get(i));
         if (shown.get(i).isShowing() && (owner == null || owner.getThread().isAlive())) {
            return shown.get(i);
         }
      }
      return null;
   }

   private static int id(String name) {
      Application app = RuntimeEnvironment.getApplication();
      // getIdentifier returns 0 for an unknown name.
      return app.getResources().getIdentifier(name, "id", app.getPackageName());
   }

   private static View findView(String name, Activity activity, Dialog dialog) {
      // A view in the shown dialog takes precedence over one with the same id in the activity.
      View view = dialog != null ? dialog.findViewById(id(name)) : null;
      return view != null ? view : activity.findViewById(id(name));
   }

   private void report(String step) throws Exception {
      Activity activity = top();
      Dialog dialog = shownDialog();
      System.out.println("== " + step);
      System.out.println("activity: " + (activity == null ? "none" : activity.getClass().getName()));
      if (ShadowToast.getLatestToast() != toast) {
         toast = ShadowToast.getLatestToast();
         System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
      }
      if (script != null && script.isDone()) {
         try {
            System.out.println("script: " + scriptName + " returned " + script.get());
         } catch (ExecutionException e) {
            System.out.println("script: " + scriptName + " failed: " + e.getCause());
         }
         // Cleared so that each call's outcome is printed once.
         script = null;
      }
      if (activity == null) {
         return;
      }
      View root = activity.getWindow().getDecorView();
      printTexts(root, "  ");
      // At least 1×1, because createBitmap rejects a width or height of 0 before layout.
      Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
            Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(screen);
      root.draw(canvas);
      if (dialog != null) {
         View decor = dialog.getWindow().getDecorView();
         // The dialog is printed and drawn on the thread that shows it, centered on the screen:
         // for a 480-wide screen and a 300-wide dialog, it is shifted by 90.
         onThread(looperOf(dialog), () -> {
            System.out.println("dialog:");
            printTexts(decor, "  ");
            canvas.translate((screen.getWidth() - decor.getWidth()) / 2f,
                  (screen.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
            return null;
         });
      }
      // Numbered per report in this run: 00.png, 01.png, and so on.
      File file = new File("target/screens", String.format("%02d.png", shot++));
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("screen: " + file);
   }

   private static void printTexts(View view, String indent) {
      // Invisible and gone views are skipped together with everything under them.
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      // ids <= 0 (NO_ID is -1) have no name to look up.
      String name = view.getId() > 0 ? idName(view) : null;
      if (view instanceof TextView text && text.getText().length() > 0) {
         System.out.println(indent + (name == null ? "" : name + ": ") + text.getText());
      } else if (name != null && !(view instanceof ViewGroup)) {
         System.out.println(indent + "[" + name + "]");
      }
      if (view instanceof ViewGroup group) {
         for (int i = 0; i < group.getChildCount(); i++) {
            printTexts(group.getChildAt(i), indent);
         }
      }
   }

   private static String idName(View view) {
      try {
         return view.getResources().getResourceEntryName(view.getId());
      } catch (RuntimeException e) {
         return null;
      }
   }
}
