package com.jalvedex.utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/** A list of weak references: get(i) and the iterator give null for collected entries. */
public class ObserverList<T> implements Iterable<T> {
   /**
    * Collected entries stay in the list, and size() still counts them. Only purge, clear, remove
    * and the iterator's remove drop entries.
    */
   private final ArrayList<WeakReference<T>> refs;

   public ObserverList() {
      refs = new ArrayList<WeakReference<T>>();
   }

   public ObserverList(int capacity) {
      refs = new ArrayList<WeakReference<T>>(capacity);
   }

   public void add(T item) {
      // Adding null gives an entry that reads exactly like a collected one.
      refs.add(new WeakReference<T>(item));
   }

   public void addAll(ObserverList<T> other) {
      // The same reference objects are added to this list, but the two lists stay separate.
      refs.addAll(other.refs);
   }

   /** Removes the first entry holding this very object. */
   public void remove(Object item) {
      for (int i = 0; i < refs.size(); i++) {
         // Matching is by identity, not equals. remove(null) drops the first collected entry.
         if (refs.get(i).get() == item) {
            refs.remove(i);
            return;
         }
      }
   }

   public boolean contains(Object item) {
      for (int i = 0; i < refs.size(); i++) {
         if (refs.get(i).get() == item) {
            return true;
         }
      }
      return false;
   }

   public T get(int index) {
      // Can return null for an index in range, when that entry's object was collected.
      return refs.get(index).get();
   }

   public int size() {
      return refs.size();
   }

   public boolean isEmpty() {
      return refs.isEmpty();
   }

   public void clear() {
      refs.clear();
   }

   /** Drops the entries whose objects were collected. */
   public void purge() {
      for (Iterator<WeakReference<T>> it = refs.iterator(); it.hasNext();) {
         if (it.next().get() == null) {
            it.remove();
         }
      }
   }

   @Override
   public Iterator<T> iterator() {
      final Iterator<WeakReference<T>> it = refs.iterator();
      return new Iterator<T>() {
         @Override
         public boolean hasNext() {
            return it.hasNext();
         }

         @Override
         public T next() {
            // Null for a collected entry, so callers must check each element.
            return it.next().get();
         }

         @Override
         public void remove() {
            it.remove();
         }
      };
   }
}
