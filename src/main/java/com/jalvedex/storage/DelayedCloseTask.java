/*
 * Runnable that, when run, calls requestUpdate on the cache of the StorageHolder it was built
 * with.
 */
package com.jalvedex.storage;

class DelayedCloseTask implements Runnable {
    final StorageHolder owner;

    DelayedCloseTask(StorageHolder holder) {
        super();
        owner = holder;
    }

    @Override
    public void run() {
        owner.cache.requestUpdate();
    }
}
