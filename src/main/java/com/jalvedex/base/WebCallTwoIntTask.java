/*
 * Runnable for command 71 with a "first-second" string id and no compress value: passes both ids
 * to WebCommands.handleIdPair.
 */
package com.jalvedex.base;

import com.jalvedex.web.WebCommands;

class WebCallTwoIntTask implements Runnable {
   final PapayaThread owner;
   final int firstArg;
   final int secondArg;

   WebCallTwoIntTask(PapayaThread thread, int first, int second) {
      owner = thread;
      firstArg = first;
      secondArg = second;
   }

   @Override
   public void run() {
      WebCommands.handleIdPair(firstArg, secondArg);
   }
}
