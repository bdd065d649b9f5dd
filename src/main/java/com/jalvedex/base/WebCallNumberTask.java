/*
 * Runnable for command 71 with a numeric id and no compress value: passes the id, narrowed to int,
 * to WebCommands.handleId.
 */
package com.jalvedex.base;

import com.jalvedex.web.WebCommands;

class WebCallNumberTask implements Runnable {
   final PapayaThread owner;
   final Object value;

   WebCallNumberTask(PapayaThread thread, Object number) {
      owner = thread;
      value = number;
   }

   @Override
   public void run() {
      WebCommands.handleId(((Number) value).intValue());
   }
}
