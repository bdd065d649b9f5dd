/*
 * Callback pair announcing that the connection was lost or established.
 */
package com.jalvedex.base;

public interface ConnectionListener {
   void onConnectionLost();

   void onConnectionEstablished();
}
