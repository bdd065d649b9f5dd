package com.jalvedex.analytics.dispatch;

/**
 * Callbacks from HttpUploader to DispatchThread.
 * 
 */
interface DispatchCallback {
  /**
   * Called once per successfully read response.
   */
  void onEventSent();
  void setStatusCode(int statusCode);
  /**
   * False means one request per round, not pipelined.
   */
  void setPipelining(boolean pipelining);
}
