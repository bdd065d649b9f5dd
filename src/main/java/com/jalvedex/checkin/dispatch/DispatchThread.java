package com.jalvedex.checkin.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

import com.jalvedex.checkin.data.CheckinEvent;

/**
 * Background looper thread. handler exists only after onLooperPrepared, so events posted before
 * that are dropped.
 */
public class DispatchThread extends HandlerThread
{
  /**
   * backoffSeconds and statusCode persist across EventDispatchTask runs on this thread.
   */
  public long backoffSeconds;
  private Handler handler;
  public boolean running;
  public int statusCode;
  public EventDispatchTask task;
  public int retryDelay = 30;

  public DispatchThread(String name)
  {
    super(name);
  }

  public void postEvents(CheckinEvent[] events)
  {
    if (this.handler != null)
    {
      try
      {
        this.handler.post(new EventDispatchTask(this, events));
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }

  protected void onLooperPrepared()
  {
    this.handler = new Handler();
  }
}
