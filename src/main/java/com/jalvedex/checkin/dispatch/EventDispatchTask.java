package com.jalvedex.checkin.dispatch;

import com.jalvedex.checkin.data.CheckinEvent;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedList;

import org.apache.http.HttpException;

public class EventDispatchTask
  implements Runnable
{
  private final LinkedList pendingEvents = new LinkedList();
  DispatchThread thread;

  public EventDispatchTask(DispatchThread thread, CheckinEvent[] events)
  {
    this.thread = thread;
    Collections.addAll(this.pendingEvents, events);
  }

  /**
   * Sends one request per event. Only a body of exactly "1" removes the event from the list and
   * the store, and the rest wait for the next pass. Decrementing i after a removal keeps the next
   * event from being skipped.
   */
  private void sendPending()
    throws IOException, HttpException
  {
    for (int i = 0; i < this.pendingEvents.size(); i++)
    {
      CheckinEvent localCheckinEvent = (CheckinEvent)this.pendingEvents.get(i);
      URLConnection connection = new URL(CheckinEventStore.logUrl).openConnection();
      connection.setDoOutput(true);
      OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
      localOutputStreamWriter.write(localCheckinEvent.toRequestString());
      localOutputStreamWriter.flush();
      localOutputStreamWriter.close();
      String response = FileUtils.readString(connection.getInputStream());
      Logger.debug("response:%s", new Object[] { response });
      if ("1".equals(response))
      {
        this.pendingEvents.remove(i);
        i--;
        CheckinEventStore.getInstance().deleteEvent(localCheckinEvent);
      }
    }
  }

  /**
   * Makes up to 5 passes while events remain. Any interrupt, IO or HTTP error ends the task and
   * leaves the unsent events in the store. running and task are always cleared at the end.
   */
  public void run()
  {
    this.thread.task = this;
    if (Logger.debugEnabled)
      Logger.verbose("EventDispatchTask: run", new Object[0]);
    int i = 0;
    while ((i < 5) && (this.pendingEvents.size() > 0))
    {
      try
      {
        long waitSeconds = 0L;
        // Any status other than 500 or 503 resets the backoff to 2 with no wait.
        if ((this.thread.statusCode != 500) && (this.thread.statusCode != 503))
        {
          this.thread.backoffSeconds = 2L;
        }
        else
        {
          // after a server error wait a random time and double the backoff, up to 256 seconds
          waitSeconds = (long)(Math.random() * this.thread.backoffSeconds);
          // Example: a backoff of 128 waits 0 to 127 s and becomes 256, where it stays.
          if (this.thread.backoffSeconds < 256L)
          {
            this.thread.backoffSeconds *= 2L;
          }
        }
        Thread.sleep(waitSeconds * 1000L);
        sendPending();
      }
      catch (InterruptedException localInterruptedException)
      {
        if (Logger.debugEnabled)
          Logger.verbose("Analytics: coundn't sleep: " + localInterruptedException, new Object[0]);
        break;
      }
      catch (IOException localIOException)
      {
        if (Logger.debugEnabled)
          Logger.verbose("Analytics: socket or stream error: " + localIOException, new Object[0]);
        break;
      }
      catch (HttpException localHttpException)
      {
        if (Logger.debugEnabled)
          Logger.verbose("Analytics: http streams error: " + localHttpException, new Object[0]);
        break;
      }
      i++;
      if (Logger.debugEnabled)
        Logger.verbose("async task: " + i, new Object[0]);
    }
    this.thread.running = false;
    this.thread.task = null;
  }
}
