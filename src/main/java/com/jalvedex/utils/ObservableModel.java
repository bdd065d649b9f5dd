package com.jalvedex.utils;

import java.util.Iterator;

/** A model that tells its weakly held change listeners, with itself as the event, when it changed. */
public class ObservableModel implements ChangeEvent {
   /**
    * Listeners are held weakly, so a listener that nothing else references stops being called once
    * it is collected.
    */
   private final ObserverList<ChangeListener> listeners = new ObserverList<ChangeListener>();

   public void addListener(ChangeListener listener) {
      listeners.add(listener);
   }

   public void removeListener(ChangeListener listener) {
      listeners.remove(listener);
   }

   /** Collected listeners and listeners whose onChange returns true are dropped. */
   public void notifyChanged() {
      for (Iterator<ChangeListener> it = listeners.iterator(); it.hasNext();) {
         ChangeListener listener = it.next();
         if (listener == null || listener.onChange(this)) {
            // Removing through the iterator keeps the walk valid. A listener that calls
            // addListener or removeListener from onChange changes the list mid-walk, and the
            // iterator then throws ConcurrentModificationException.
            it.remove();
         }
      }
   }
}
