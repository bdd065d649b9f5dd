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
  public void dispatch() {
    if (manager.queue != null) {
      Event item = manager.queue.poll();
      if (item != null) {
        manager.store.removeEvent(item.id);
      }
    }
  }

  @Override
  public void setBatchSize(int size) {
    // The uploader passes the HTTP status code here on failure, so pendingCount holds that code
    // and not a count.
    manager.pendingCount = size;
  }

  @Override
  public void setLowPower(boolean enable) {
    // 30 when enabled, 1 otherwise; the uploader passes false when the connection cannot be kept
    // alive.
    if (enable) {
      manager.dispatchInterval = 30;
    } else {
      manager.dispatchInterval = 1;
    }
  }

}
