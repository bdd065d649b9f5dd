package com.jalvedex.utils;

/** A service that releases what it holds when the SDK shuts down (see ShutdownTask). */
public interface Shutdownable {
   /**
    * A class implementing both this and Resettable has a single reset serving both.
    */
   void reset();
}
