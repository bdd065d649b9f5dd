/*
 * Runnable that captures a key, a value and a StringPairCallback, and passes the pair to that
 * callback's onResult when run.
 */
package com.jalvedex.base;

class CallbackRunnable implements Runnable {

  final ChatManager owner;
  final StringPairCallback listener;
  final String key;
  final String value;

  CallbackRunnable(ChatManager own, StringPairCallback cb, String key,
      String value) {
    this.owner = own;
    this.listener = cb;
    this.key = key;
    this.value = value;
  }

  @Override
  public void run() {
    listener.onResult(key, value);
  }
}
