/*
 * Caches badge counts keyed by type and id, fills them from server command 24, and notifies
 * filters when a count arrives. lookup returns a cached count or -1; a missing count queues its
 * key in fallbackList, while keys already in pendingList belong to a batch request and are
 * skipped. refresh posts a DrainPendingTask to the UI thread at most once every 2000 ms. A command
 * 24 reply removes its key from both lists, stores the count and calls the filters registered for
 * it; losing the connection moves every pending key back to the fallback queue.
 */
package com.jalvedex.base;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jalvedex.PapayaApp;
import com.jalvedex.utils.DensityUtils;
import com.jalvedex.utils.Logger;
import com.jalvedex.utils.ObserverList;
import com.jalvedex.utils.ObserverListMap;
import com.jalvedex.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class TabBadgeCounter implements ConnectionListener, ServerDataListener, VectorConsumer {

  /**
   * Counting cache: type -> (id -> count)
   */
  private SparseArray<SparseIntArray> sparseCounts = new SparseArray<SparseIntArray>();
  /**
   * Filters, by type and id
   */
  private SparseArray<ObserverListMap<IntTripleFilter>> sparseFilters = new SparseArray<ObserverListMap<IntTripleFilter>>();
  /**
   * Time of the last refresh that posted a drain task; it starts at 0, so the first refresh posts
   * one.
   */
  private long lastUpdate;

  ArrayList<PendingItem> pendingList = new ArrayList<PendingItem>(10);
  LinkedList<PendingItem> fallbackList = new LinkedList<PendingItem>();
  
  /**
   * Linear search by type and id that returns the first match's index, or -1.
   */
  private int indexOf(List<PendingItem> list, int type, int id) {
    for (int i = 0; i < list.size(); i++) {
      PendingItem item = list.get(i);
      if (item.type == type && item.id == id) {
        return i;
      }
    }
    return -1;
  }

  private void requestFetch(int type, int id) {
    if (indexOf(pendingList, type, id) != -1) { // pending for batch request
      return;
    }

    // lookup calls this only for keys in neither list, so from there a new item is appended to the
    // end of the fallback queue.
    int index;
    if ((index = indexOf(fallbackList, type, id)) != -1) {
      fallbackList.addFirst(fallbackList.get(index)); // put the queued item at the front of the fallback queue as well
    } else {
      fallbackList.add(new PendingItem(type, id));
    }
  }

  private void fireCallbacks(int type, int id, int value) {
    ObserverListMap<IntTripleFilter> typeFilters = sparseFilters.get(type);
    if (typeFilters != null) {
      ObserverList<IntTripleFilter> list = typeFilters.getObservers(id);
      if (list != null) {
        // Entries are pruned before the loop; a null entry or a filter that accepts the value is
        // removed, while one returning false stays registered for later counts.
        list.purge();
        for (Iterator<IntTripleFilter> it = list.iterator(); it.hasNext();) {
          IntTripleFilter listener = it.next();
          if (listener == null || listener.accept(type, id, value)) {
            it.remove();
          }
        }
      }
    }
  }

  private void removeEntry(List<PendingItem> list, int type, int id) {
    int i = indexOf(list, type, id);
    if (i != -1) {
      // Only the first match is removed.
      list.remove(i);
    }
  }

  public TabBadgeCounter() {
    // Without a social service no listener or command is registered, so no counts ever arrive.
    if(PapayaApp.socialService != null){
      PapayaApp.socialService.addConnectionListener(this);
      PapayaApp.socialService.registerCommands(this, new Integer[]{24});
    } else {
      Logger.error("Papaya.papaya is null");
    }
  }

  public int lookup(int type, int id) {
    int count = -1;
    // A key that is already queued returns -1 without a second request.
    if (indexOf(pendingList, type, id) == -1 && indexOf(fallbackList, type, id) == -1) {
      SparseIntArray internalCounts = sparseCounts.get(type);
      if (internalCounts != null) {
        // A stored count of -1 looks the same as a missing one and triggers a fetch.
        count = internalCounts.get(id, -1);
      }
      if (count == -1) {
        requestFetch(type, id);
      }
    }
    return count;
  }

  public void refresh() {
    // Calls within 2000 ms of the last posted drain are dropped, not deferred.
    if (System.currentTimeMillis() - lastUpdate > 2000) {
      lastUpdate = System.currentTimeMillis();
      DensityUtils.runOnUiThread(new DrainPendingTask(this));
    }
  }

  @Override
  public void onConnectionEstablished() {

  }

  @Override
  public void onConnectionLost() {
    // Keys sent in a batch that may now never be answered are retried through the fallback queue.
    fallbackList.addAll(pendingList);
    pendingList.clear();
  }

  public void setCount(int type, int id, int value) {
    SparseIntArray internalCounts = sparseCounts.get(type);
    if (internalCounts == null) {
      // The inner array for a type is created with its first count.
      sparseCounts.put(type, internalCounts = new SparseIntArray());
    }
    internalCounts.put(id, value);
  }

  public void addFilter(IntTripleFilter filter, int type, int id) {
    ObserverListMap<IntTripleFilter> typeFilters = sparseFilters.get(type);
    if (typeFilters == null) {
      typeFilters = new ObserverListMap<IntTripleFilter>();
      sparseFilters.put(type, typeFilters);
    }
    typeFilters.addObserver(id, filter);
  }

  @Override
  public void accept(Vector params) {
    // Params are command, type, id and count; for example [24, 3, 17, 5] stores 5 for type 3, id
    // 17 and passes (3, 17, 5) to that key's filters.
    int cmd = StringUtils.intAt(params, 0);

    if (cmd == 24) {
      int type = StringUtils.intAt(params, 1);
      int id = StringUtils.intAt(params, 2);
      int count = StringUtils.intAt(params, 3);
      removeEntry(pendingList, type, id);
      removeEntry(fallbackList, type, id);

      setCount(type, id, count);

      fireCallbacks(type, id, count);
    } else {
      Logger.error("unknown cmd: " + cmd);
    }
  }

  /**
   * Cached counts are kept, and nothing is cleared when PapayaApp.socialService is null.
   */
  public void reset() {
    if(PapayaApp.socialService != null){
      PapayaApp.socialService.removeConnectionListener(this);
      PapayaApp.socialService.unregisterCommands(this, 24);
      pendingList.clear();
      fallbackList.clear();
      sparseFilters.clear();
    }
  }

  public void removeFilter(IntTripleFilter filter, int type, int id) {
    ObserverListMap<IntTripleFilter> typeFilters = sparseFilters.get(type);
    // Nothing happens when no filter was ever added for this type.
    if (typeFilters != null)
      typeFilters.removeObserver(id, filter);
  }

}
