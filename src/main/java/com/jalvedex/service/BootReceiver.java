/*
 * Receiver that, for any broadcast it gets, logs, initializes the app configuration with the given
 * context and then starts PapayaService, in that order, so configuration is set up before the
 * service starts.
 */
package com.jalvedex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.utils.Logger;

public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // Start the Papaya service
    Logger.info("BootReceiver, start papaya service");
    PapayaConfig.init(context);    
    context.startService(new Intent(context, PapayaService.class));
  }
}
