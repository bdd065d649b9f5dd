/*
 * Runnable for command 71 with a "first-second" string id and a positive compress value: passes
 * both ids and the extra integer to WebCommands.handleIdPairWithExtra.
 */
package com.jalvedex.base;

import com.jalvedex.web.WebCommands;

class WebCallThreeIntTask implements Runnable {
   final PapayaThread owner;
   final int firstArg;
   final int secondArg;
   final int thirdArg;

   WebCallThreeIntTask(PapayaThread thread, int first, int second, int third) {
      owner = thread;
      firstArg = first;
      secondArg = second;
      thirdArg = third;
   }

   @Override
   public void run() {
      WebCommands.handleIdPairWithExtra(firstArg, secondArg, thirdArg);
   }
}
