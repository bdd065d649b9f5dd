/*
 * Runnable that logs when debug logging is on, then tells the AnalyticsTracker singleton that
 * dispatching has finished.
 */
package com.jalvedex.analytics.dispatch;

import com.jalvedex.analytics.AnalyticsTracker;
import com.jalvedex.utils.Logger;

public class DispatchFinisher implements Runnable {

  @Override
  public void run() {
    if (Logger.debugEnabled) {
      Logger.debug("dispatch finished");
    }
    AnalyticsTracker.getInstance().onDispatchFinished();
  }

}
