package com.jalvedex.analytics.dispatch;

/**
 * Callbacks from HttpUploader to DispatchThread.
 * 
 */
interface DispatchCallback {
  /**
   * Called once per successfully read response.
   */
  void dispatch();
  void setBatchSize(int size);
  /**
   * False means a short dispatch interval.
   */
  void setLowPower(boolean lowPower);
}
