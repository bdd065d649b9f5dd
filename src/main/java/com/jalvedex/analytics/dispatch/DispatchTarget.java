package com.jalvedex.analytics.dispatch;

/**
 * A target for sending event data.
 */
interface DispatchTarget {
  
  /**
   * Upload the specified batch.
   */
  public void dispatch(Event[] batch);
    
  /**
   * Must be called before dispatch so the target knows its store and key.
   */
  public void init(LocalEventStore store, String appKey);
}
