/*
 * Moves queued items from the counter's fallback list into its pending list, only when the RMS
 * store has an account, and notifies the social service of each moved item's type and id.
 */
package com.jalvedex.base;

import com.jalvedex.PapayaApp;

class DrainPendingTask implements Runnable {
    final TabBadgeCounter counter;

    DrainPendingTask(TabBadgeCounter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        if (PapayaApp.getRmsStore().hasAccount()) {
            // Move queued items into the pending list, keeping at most 10 pending.
            int free = 10 - counter.pendingList.size();
            if ((free > 0) && !counter.fallbackList.isEmpty()) {
                // Example: 7 pending and 5 queued leave 3 free slots, so 3 items move; with 10 or
                // more pending, nothing moves.
                int count = Math.min(free, counter.fallbackList.size());
                for (int k = 0; k < count; k++) {
                    PendingItem item = counter.fallbackList.removeFirst();
                    counter.pendingList.add(item);
                    PapayaApp.notifySocialService(321, Integer.valueOf(item.type), Integer.valueOf(item.id));
                }
            }
        }
    }
}
