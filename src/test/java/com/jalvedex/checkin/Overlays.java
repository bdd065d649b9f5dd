package com.jalvedex.checkin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import java.util.concurrent.Callable;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test support: waits (idling the main looper) for what background threads bring about, and taps views. */
public final class Overlays {
   private Overlays() {
   }

   /** Idles the main looper until find gives non-null, for ten seconds at most; runs eachSecond once a second. */
   public static <T> T await(Callable<T> find, Runnable eachSecond) throws Exception {
      // 500 tries at a 20 ms sleep is about ten seconds. Every 50th try, about once a second, runs
      // eachSecond. Times out with null, not an exception.
      for (int i = 1; i <= 500; i++) {
         shadowOf(Looper.getMainLooper()).idle();
         T found = find.call();
         if (found != null) {
            return found;
         }
         if (eachSecond != null && i % 50 == 0) {
            eachSecond.run();
         }
         // The sleep gives background threads time to post what the next idle will run.
         Thread.sleep(20);
      }
      return null;
   }

   /** A shown overlay window of this type. */
   public static <T extends View> Callable<T> window(Class<T> type) {
      return () -> {
         WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
         // Shown windows are read from the window manager's shadow.
         for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // Hidden windows count as not shown.
            if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
               return type.cast(v);
            }
         }
         return null;
      };
   }

   /** The next start of this service (starts of other services are passed over). */
   public static Callable<Intent> startedService(Class<?> type) {
      return () -> {
         // Each call consumes starts, so starts of other services passed over here are gone for
         // later callers.
         for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
               return i;
            }
         }
         return null;
      };
   }

   public static void tap(View view) {
      long t = SystemClock.uptimeMillis();
      // Down then up at the same time, at (1, 1) inside the view, makes a tap.
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
      view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
   }
}
