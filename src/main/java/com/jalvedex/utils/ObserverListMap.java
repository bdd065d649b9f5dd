package com.jalvedex.utils;

import android.util.SparseArray;

/** ObserverLists by int key. */
public class ObserverListMap<T> {
   /**
    * Lists are made on the first add and never taken out again.
    */
   private final SparseArray<ObserverList<T>> lists = new SparseArray<ObserverList<T>>();

   public void addObserver(int key, T observer) {
      ObserverList<T> list = lists.get(key);
      // Because lists are never removed, getObservers can return a list that has become empty.
      if (list == null) {
         list = new ObserverList<T>();
         lists.put(key, list);
      }
      list.add(observer);
   }

   public void removeObserver(int key, T observer) {
      ObserverList<T> list = lists.get(key);
      if (list != null) {
         list.remove(observer);
      }
   }

   /** The key's list, or null when nothing was ever added under it. */
   public ObserverList<T> getObservers(int key) {
      return lists.get(key);
   }
}
