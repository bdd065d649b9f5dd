package com.jalvedex.utils;

/** An object whose state can be dropped back to its start. */
public interface Resettable {
   /**
    * Each implementer decides what its start state holds.
    */
   void reset();
}
