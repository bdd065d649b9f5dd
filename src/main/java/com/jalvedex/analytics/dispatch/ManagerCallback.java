package com.jalvedex.analytics.dispatch;

/**
 * ManagerCallback : modifies the setting of dispatch period and deletes the sent events.
 * 
 * 
 */
public class ManagerCallback implements DispatchCallback {

  /**
   * Receives uploader callbacks and updates the dispatch thread's queue, store and scheduling
   * fields.
   */
  DispatchThread manager;

  public ManagerCallback(DispatchThread manager) {
    this.manager = manager;
  }

  /**
   * Removes one queued event from the store per successful response, so the store matches what the
   * server acknowledged.
   */
  @Override
  public void onEventSent() {
    if (manager.currentTask != null) {
      Event item = manager.currentTask.poll();
      if (item != null) {
        manager.store.removeEvent(item.id);
      }
    }
  }

  @Override
  public void setStatusCode(int statusCode) {
    // The uploader passes the HTTP status code here on failure; DispatchTask sets 200 before each
    // round and backs off after a 500 or 503.
    manager.statusCode = statusCode;
  }

  @Override
  public void setPipelining(boolean enable) {
    // 30 when enabled, 1 otherwise; the uploader passes false when the connection cannot be kept
    // alive.
    if (enable) {
      manager.batchSize = 30;
    } else {
      manager.batchSize = 1;
    }
  }

}
