package com.jalvedex.utils;

/** Told when an ObservableModel changes. */
public interface ChangeListener {
   /** Returns true to stop listening. */
   boolean onChange(ChangeEvent event);
}
