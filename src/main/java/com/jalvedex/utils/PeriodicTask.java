package com.jalvedex.utils;

import android.os.Handler;
import android.os.Looper;

/** Calls onTick on the main thread once every period from start until cancel. */
public abstract class PeriodicTask implements Runnable {
   /**
    * All tasks share this main-thread handler. removeCallbacks(this) drops only this task's posts.
    */
   private static final Handler handler = new Handler(Looper.getMainLooper());
   private long period;

   /** The first tick comes one period from now; a running task is restarted. */
   public void start(long periodMs) {
      period = periodMs;
      // Without this, a restart would leave the old post pending, and the task would tick twice
      // per period.
      handler.removeCallbacks(this);
      handler.postDelayed(this, periodMs);
   }

   public void cancel() {
      handler.removeCallbacks(this);
   }

   @Override
   public final void run() {
      // The next tick is posted before onTick runs, so onTick can call cancel or start to stop or
      // reschedule.
      handler.postDelayed(this, period);
      onTick();
   }

   protected abstract void onTick();
}
