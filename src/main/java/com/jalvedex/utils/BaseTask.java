package com.jalvedex.utils;

/** A Runnable whose failure is logged instead of reaching the thread that runs it. */
public abstract class BaseTask implements Runnable {
   @Override
   public final void run() {
      try {
         // Any Exception is logged together with this task's toString. An Error still reaches the
         // thread.
         runTask();
      } catch (Exception e) {
         Logger.error(e, "Failed to run %s", this);
      }
   }

   protected abstract void runTask();
}
