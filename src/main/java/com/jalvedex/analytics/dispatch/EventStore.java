package com.jalvedex.analytics.dispatch;

/**
 * Common interface of event stores.
 * 
 */
interface EventStore {
  
  public void setInterval(long interval);
  
  /**
   * Add an event.
   */
  public void addEvent(Event event);
  
  /**
   * Returns the stored events as an array.
   */
  public Event[] getEvents();
  
  public int getCount();
  
  public int getSize();
  
  /**
   * Persists or clears pending state, as the implementation defines.
   */
  public void flush();

  public String getSessionId();
}
