/*
 * Runnable that hands a received command Vector to WebPageCache.checkDbVersion; PapayaThread posts
 * it through DensityUtils.runOnUiThread for command 107.
 */
package com.jalvedex.base;

import com.jalvedex.storage.WebPageCache;

import java.util.Vector;

class CheckDbVersionTask implements Runnable {
   final PapayaThread owner;
   final Vector payload;

   CheckDbVersionTask(PapayaThread thread, Vector vector) {
      owner = thread;
      payload = vector;
   }

   @Override
   public void run() {
      WebPageCache.getInstance().checkDbVersion(payload);
   }
}
