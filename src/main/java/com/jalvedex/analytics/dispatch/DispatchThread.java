package com.jalvedex.analytics.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The dispatch Thread that can prevent from blocking requests in the main
 * thread. We can enqueue the events in the analytics interface and then
 * synchronize them with the server in backgroud.
 * 
 */
public class DispatchThread extends HandlerThread {
  
  public final LocalEventStore store;
  public final String appKey;
  public final String secret;
  public final HttpUploader sender;
  public int batchSize = 30;
  public int statusCode;
  public long lastDispatchTime;
  public Handler handler;
  /**
   * Read by ManagerCallback to find the events just sent.
   */
  public DispatchTask currentTask = null;

  public DispatchThread(LocalEventStore store, String appKey, String secret) {
    this(store, new HttpUploader(AnalyticsConfig.HOST), appKey, secret);
  }
  
  public DispatchThread(LocalEventStore store, HttpUploader sender, String appKey,
      String secret) {
    super("DT");
    this.store = store;
    this.appKey = appKey;
    this.secret = secret;
    this.sender = sender;
    // Wiring the callback here makes every upload report back to this thread's state.
    this.sender.setListener(new ManagerCallback(this));
  }

  /**
   * Events are dropped silently if the looper has not started yet, because handler is still null.
   */
  public void enqueue(Event[] events) {
    if (handler != null) {
      try{
      handler.post(new DispatchTask(this, events));
      } catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onLooperPrepared() {
    // Created here so the handler is bound to this thread's looper and not the caller's.
    handler = new Handler();
  }
}
