/*
 * Runnable that hands a received command Vector to DatabaseManager.setVisibility; PapayaThread
 * posts it through DensityUtils.runOnUiThread for command 109.
 */
package com.jalvedex.base;

import com.jalvedex.storage.DatabaseManager;

import java.util.Vector;

class SetVisibilityTask implements Runnable {
   final PapayaThread owner;
   final Vector payload;

   SetVisibilityTask(PapayaThread thread, Vector vector) {
      owner = thread;
      payload = vector;
   }

   @Override
   public void run() {
      DatabaseManager.getInstance().setVisibility(payload);
   }
}
