/*
 * Background service that hosts a list of plugins, built with one CheckinService, registers a
 * receiver per plugin action plus one for screen-off, and runs a low-priority WorkerThread.
 * Plugins are paused and resumed under the service lock; each change recomputes pollInterval as
 * the shortest interval among active plugins, capped at 60 s, and pause, resume and destroy notify
 * the worker. broadcastPlugin sends an ordered broadcast with the plugin's priority, package, user
 * and timestamp, and isNewer compares such values priority first. The service restarts itself on
 * destroy while any plugin is active and stops itself after repeated idle checks.
 */
package com.jalvedex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvedex.AppBridge;
import com.jalvedex.PapayaApp;
import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.checkin.CheckInAppManager;
import com.jalvedex.checkin.CheckinService;
import com.jalvedex.utils.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PapayaService extends Service {

  /**
   * Number of consecutive idle checks with no active plugin; any active check resets it to zero.
   */
  private int idleCount;

  boolean paused = false;
  boolean destroyed = false;

  /**
   * Milliseconds; stays 0 until updatePollInterval first runs.
   */
  long pollInterval = 0;

  private Thread worker = null;

  List plugins;

  String packageName;

  /**
   * Keyed by plugin service name, not by action, so onDestroy can unregister each plugin's
   * receiver.
   */
  private Map receiversByAction;

  KeyResolver keyResolver;

  private OrderedReceiver orderedReceiver;

  private String username;
  
  private BroadcastReceiver screenOffReceiver;
  
  /**
   * Shared by currentTimestamp and isNewer, so both write and read the same pattern.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  
  /**
   * Returns the first plugin whose resolved service name equals key, or null; keyResolver and
   * plugins are set only in onStart.
   */
  BaseService findPlugin(String key) {
    for (Iterator iterator = plugins.iterator(); iterator.hasNext();) {
      BaseService plugin = (BaseService) iterator.next();
      if (key.equals(keyResolver.resolve(plugin.getServiceName()))) {
        return plugin;
      }
    }
    return null;
  }

  /**
   * notify needs the worker's monitor, hence the inner lock; worker exists only between onStart
   * and onDestroy.
   */
  final synchronized void pausePlugin(BaseService plugin) {
    plugin.pause();
    updatePollInterval();
    synchronized (worker) {
      worker.notify();
    }
  } 
  
  // Compares the priorities first, then the timestamps
  static boolean isNewer(int remotePriority, String remoteTimestamp, int localPriority, String localTimestamp) throws ParseException {
    // A higher remote priority wins at once, e.g. 2 against 1 returns true without parsing either
    // timestamp.
    if (remotePriority > localPriority) {
      return true;
    }
    if (remotePriority < localPriority) {
      return false;
    }
    // Equal priorities fall through to the timestamps. ParseException escapes if either one
    // does not match dateFormat, and equal timestamps count as not newer.
    Date remoteDate = dateFormat.parse(remoteTimestamp);
    Date localDate = dateFormat.parse(localTimestamp);
    // With equal priorities a remote time one second later than the local one returns true.
    if (remoteDate.after(localDate)) {
      return true;
    }
    return false;
  }
  
  final synchronized void resumePlugin(BaseService plugin) {
    plugin.resume();
    updatePollInterval();
  }

  // Stops the service after more than three checks in a row without an active plugin
  final boolean checkIdleAndStop() {
    // E.g. four idle checks in a row raise the count to 1, 2, 3 and 4, and the fourth stops the
    // service; one active check in between starts the count over.
    if (hasActivePlugin()) {
      idleCount = 0;
    } else {
      idleCount++;
    }
    if (idleCount > 3) {
      stopSelf();
      return true;
    }
    return false;
  }

  private boolean hasActivePlugin() {
    for (Iterator iterator = plugins.iterator(); iterator.hasNext();) {
      BaseService plugin = (BaseService) iterator.next();
      // Each plugin's isActive is read while holding that plugin's lock.
      synchronized (plugin) {
        if (plugin.isActive()) {
          return true;
        }
      }
    }
    return false;
  }

  private void initPlugins() {
    // A new list on each call; onStart calls this only while no worker exists.
    plugins = new ArrayList();
    CheckinService checkinService = new CheckinService(getApplicationContext());
    plugins.add(checkinService);
  }

  private void registerPluginReceivers() {
    orderedReceiver = new OrderedReceiver(this);
    receiversByAction = new HashMap();
    for (Iterator iterator = plugins.iterator(); iterator.hasNext();) {
      BaseService plugin = (BaseService) iterator.next();
      String action = keyResolver.actionFor(plugin.getServiceName());
      ActionReceiver receiver = new ActionReceiver(this);
      // A null permission lets any sender reach the receiver, and a null handler runs it on the
      // main thread.
      registerReceiver(receiver, new IntentFilter(action), null, null);
      receiversByAction.put(plugin.getServiceName(), receiver);
    }
  }
  
  private void registerScreenOffReceiver(){
    screenOffReceiver = new ScreenOffReceiver(this);
    registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
  }

  private void unregisterScreenOffReceiver(){
    // Guards a call before registration, as onDestroy can run without onStart's setup.
    if(screenOffReceiver != null) {
      unregisterReceiver(screenOffReceiver);
    }
  }
  
  final String currentTimestamp() {
    // Formats the app's recorded active time, not the current clock, in the same pattern isNewer
    // parses.
    return dateFormat.format(AppBridge.getActiveTime());
  }

  public void updatePollInterval() {
    // E.g. active plugins with 30000 and 90000 give 30000; with none active the value stays 60000.
    pollInterval = 60000;
    synchronized (plugins) {
      for (Iterator iterator = plugins.iterator(); iterator.hasNext();) {
        BaseService plugin = (BaseService) iterator.next();
        if (plugin.isActive() && pollInterval > plugin.getIntervalMillis()) {
          pollInterval = plugin.getIntervalMillis();
        }
      }
    }
  }

  public void broadcastPlugin(BaseService plugin) {
    String action = keyResolver.actionFor(plugin.getServiceName());
    Intent intent = new Intent(action);
    Bundle bundle = new Bundle();
    bundle.putInt("PRIORITY", keyResolver.priorityOf(plugin.getServiceName()));
    bundle.putString("PACKAGENAME", packageName);
    bundle.putString("USERNAME", username);
    bundle.putString("TIMESTAMP", currentTimestamp());
    // orderedReceiver gets the result last; the initial code is 0 and the bundle carries PRIORITY
    // and TIMESTAMP in the forms isNewer takes as arguments.
    getApplicationContext().sendOrderedBroadcast(intent, null, orderedReceiver, null, 0, null, bundle);
  }

  protected void resume() {
    // paused is cleared before the notify, so the woken worker sees it false.
    paused = false;

    synchronized (worker) {
      worker.notify();
    }
  }

  protected void pause() {
    // Only sets the flag; unlike resume it does not wake the worker.
    paused = true;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Starting itself makes the service a started one even when first created by a bind, so
    // onStart runs and builds the worker.
    startService(new Intent(getApplicationContext(), getClass()));
  }

  @Override
  public void onDestroy() {
    // receiversByAction is non-null only after onStart's setup, which also registered the
    // screen-off receiver.
    if (receiversByAction != null) {
      for (Iterator it = receiversByAction.values().iterator(); it.hasNext();) {
        unregisterReceiver((ActionReceiver) it.next());
      }
      receiversByAction = null;
      unregisterScreenOffReceiver();
    }
    // Set before the notify, so anything waiting on the worker wakes with the flag already true.
    destroyed = true;
    if (worker != null) {
      synchronized (worker) {
        worker.notify();
      }
      worker = null;
    }
    // Any still-active plugin causes the service to start itself again.
    if (hasActivePlugin()) {
      startService(new Intent(getApplicationContext(), PapayaService.class));
    }
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    DensityUtils.init();
    // Cleared on every start so a restarted service is not left marked destroyed.
    destroyed = false;
    CheckInAppManager.startLoadTask(PapayaApp.getApplication());
    // The first start does full setup; later starts, with the worker already running, only resume.
    if (worker == null) {
      AnalyticsTracker.init(PapayaApp.getApplication());
      keyResolver = new KeyResolver();
      initPlugins();
      registerPluginReceivers();
      packageName = getPackageName();
      username = "demouser";
      registerScreenOffReceiver();
      worker = new WorkerThread(this);
      // Lowest thread priority so background polling yields to the UI thread.
      worker.setPriority(Thread.MIN_PRIORITY);
      worker.start();
    } else {
      resume();
    }
  }

}
