/*
 * Runnable that hands a received command Vector to DatabaseManager.executeRequest; PapayaThread
 * posts it through DensityUtils.runOnUiThread for command 108.
 */
package com.jalvedex.base;

import com.jalvedex.storage.DatabaseManager;

import java.util.Vector;

class ExecuteRequestTask implements Runnable {
   final PapayaThread owner;
   final Vector payload;

   ExecuteRequestTask(PapayaThread thread, Vector vector) {
      owner = thread;
      payload = vector;
   }

   @Override
   public void run() {
      DatabaseManager.getInstance().executeRequest(payload);
   }
}
