/*
 * Runnable for command 71 with a numeric id and a positive compress value: passes the id as an
 * int, plus the extra integer, to WebCommands.handleIdWithExtra.
 */
package com.jalvedex.base;

import com.jalvedex.web.WebCommands;

class WebCallNumberIntTask implements Runnable {
   final PapayaThread owner;
   final Object value;
   final int extra;

   WebCallNumberIntTask(PapayaThread thread, Object number, int extraArg) {
      owner = thread;
      value = number;
      extra = extraArg;
   }

   @Override
   public void run() {
      WebCommands.handleIdWithExtra(((Number) value).intValue(), extra);
   }
}
