/*
 * Service that sends an UPDATE message to its NotificationHandler on each start and cancels the
 * notification with id UPDATE when destroyed or when clearNotification is called. The handler
 * exists only between onCreate and onDestroy.
 */
package com.jalvedex.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.Logger;

public class NotifyingService extends Service {
	
  /**
   * Used both as the handler's message code and as the id of the cancelled notification.
   */
  static final int UPDATE = 1;
    
  NotificationHandler handler;
  
  public NotificationManager notificationManager;
  
  /**
   * Depends on the handler made in onCreate; onDestroy sets it to null.
   */
  private void sendUpdate() {
    handler.sendMessage(handler.obtainMessage(UPDATE));
  }
  
  public static void showNotification(Context context, String title, int resId, String text, String url) {
    
  }
  
  /**
   * With a null context the application is used instead; if that is also null nothing is
   * cancelled, and any exception is logged rather than thrown.
   */
  public static void clearNotification(Context context) {
    try {
	    if (context == null) {
	      context = PapayaApp.getApplication();
	    }
	    if (context != null) {
	      NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
	      // Only the notification with id UPDATE is removed; others posted by the app stay.
	      notificationManager.cancel(UPDATE);
	    }
    } catch (Exception e) {
      Logger.warn(e, "Failed in clearNotification");
    }
  }  
  
  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    handler = new NotificationHandler(this);    
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    clearNotification(this);
    // The handler's stopped flag is set before the service drops its reference to it.
    handler.stopped = true;
    handler = null;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }  
  
  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);    
    sendUpdate();
  }
}
