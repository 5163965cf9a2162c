/*
 * scheduleRefresh posts this to the worker handler; running it makes one requestOriginStorage call
 * on that thread.
 */
package com.obralix.ringtone.forphone;

class StorageRequestRunnable implements Runnable {
    final OriginStorageManager manager;

    StorageRequestRunnable(OriginStorageManager origin) {
        this.manager = origin;
    }

    @Override
    public void run() {
        manager.requestOriginStorage();
    }
}
