package com.jalvedex.base;

import com.jalvedex.PapayaApp;

class DrainPendingTask implements Runnable {
    final TabBadgeCounter dispatcher;

    DrainPendingTask(TabBadgeCounter counter) {
        dispatcher = counter;
    }

    @Override
    public void run() {
        if (PapayaApp.getRmsStore().hasAccount()) {
            // Move queued items into the pending list, keeping at most 10 pending.
            int i = 10 - dispatcher.pendingList.size();
            if ((i > 0) && !dispatcher.fallbackList.isEmpty()) {
                int j = Math.min(i, dispatcher.fallbackList.size());
                for (int k = 0; k < j; k++) {
                    PendingItem item = (PendingItem) dispatcher.fallbackList.removeFirst();
                    dispatcher.pendingList.add(item);
                    int x = item.x;
                    int y = item.y;
                    PapayaApp.notifySocialService(321, Integer.valueOf(x), Integer.valueOf(y));
                }
            }
        }
    }
}
