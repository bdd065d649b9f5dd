package com.jalvedex.checkin.dispatch;

public class DispatchTrigger
  implements Runnable
{
  EventDispatcher dispatcher;

  public DispatchTrigger(EventDispatcher paramEventDispatcher)
  {
    this.dispatcher = paramEventDispatcher;
  }

  public void run()
  {
    this.dispatcher.dispatchPending();
  }
}
