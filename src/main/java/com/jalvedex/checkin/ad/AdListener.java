/*
 * Callback notified with an AdInfo once an ad is ready.
 */
package com.jalvedex.checkin.ad;

public interface AdListener {
  void onAdReady(AdInfo holder);
}
