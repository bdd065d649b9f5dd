/*
 * Receives one key and value pair, as delivered by CallbackRunnable.
 */
package com.jalvedex.base;

public interface StringPairCallback {

  public void onResult(String key, String value);
}
