package com.jalvedex.checkin.dispatch;

import android.content.Context;
import android.os.Handler;

import com.jalvedex.checkin.data.CheckinEvent;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.DeviceInfo;
import com.jalvedex.utils.Logger;

/**
 * Singleton on the main looper. It repeatedly hands up to 1000 stored events at a time to a
 * DispatchThread.
 */
public class EventDispatcher
{
  private static EventDispatcher instance;
  public CheckinEventStore eventStore;
  private int delay;
  public Handler handler;
  private DispatchThread thread;
  private DispatchTrigger trigger = new DispatchTrigger(this);
  private boolean waiting;

  private EventDispatcher()
  {
  }

  public static EventDispatcher getInstance()
  {
    if (instance == null)
      instance = new EventDispatcher();
    return instance;
  }

  // posts the trigger after the delay unless the delay is negative
  private void scheduleRun()
  {
    if ((this.delay < 0) || (!this.handler.postDelayed(this.trigger, this.delay * 1000)));
  }

  private void cancelRun()
  {
    this.handler.removeCallbacks(this.trigger);
  }

  /**
   * The delay is in seconds. The old delay only decides whether a queued trigger is cancelled
   * first. A negative new delay schedules nothing.
   */
  public void setDelay(int seconds)
  {
    int oldDelay = this.delay;
    this.delay = seconds;
    if (oldDelay <= 0)
    {
      scheduleRun();
    }
    else if (oldDelay > 0)
    {
      cancelRun();
      scheduleRun();
    }
  }

  /**
   * Stops any previous thread and starts a fresh one. An existing handler is reused with its
   * queued trigger removed.
   */
  public void start(int delaySeconds, Context context, CheckinEventStore store)
  {
    this.eventStore = store;
    stop();
    this.thread = new DispatchThread("DT");
    this.thread.start();
    if (this.handler == null)
      this.handler = new Handler(context.getMainLooper());
    else
      cancelRun();
    setDelay(delaySeconds);
  }

  public void stop()
  {
    try
    {
      if (this.handler != null)
        cancelRun();
      if ((this.thread != null) && (this.thread.getLooper() != null))
      {
        try
        {
          this.thread.getLooper().quit();
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
        this.thread = null;
      }
    }
    catch (Exception localException)
    {
      Logger.error("Failed to stop dispatcher: " + localException);
    }
  }

  /**
   * Requires start to have run. It reschedules while a send is running or the network is down. An
   * empty store sets waiting and ends the cycle until resume.
   */
  public boolean dispatchPending()
  {
    boolean bool = false;
    if (this.thread.running)
    {
      scheduleRun();
    }
    else if (!DeviceInfo.isNetworkAvailable())
    {
      scheduleRun();
    }
    else
    {
      CheckinEvent[] arrayOfCheckinEvent = this.eventStore.pickEvents(1000);
      if (arrayOfCheckinEvent.length > 0)
      {
        this.thread.postEvents(arrayOfCheckinEvent);
        // Set on the main thread after posting and cleared by the task on the worker thread.
        this.thread.running = true;
        scheduleRun();
        bool = true;
      }
      else
      {
        this.waiting = true;
      }
    }
    return bool;
  }

  /**
   * Restarts the cycle only if it paused on an empty store.
   */
  public void resume()
  {
    if (this.waiting)
    {
      this.waiting = false;
      scheduleRun();
    }
  }
}
