package com.jalvedex.checkin.dispatch;

public class DispatchTrigger
  implements Runnable
{
  EventDispatcher dispatcher;

  public DispatchTrigger(EventDispatcher dispatcher)
  {
    this.dispatcher = dispatcher;
  }

  /**
   * Runs on the dispatcher's main handler and asks it to push pending events.
   */
  public void run()
  {
    this.dispatcher.dispatchPending();
  }
}
