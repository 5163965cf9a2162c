/*
 * Polls an OriginStorageManager: while it has a worker thread, is not released and has no origin
 * loaded, it requests storage when not fetching or stopped, then calls scheduleRefresh.
 */
package com.obralix.ringtone.forphone;

class PeriodicCheckRunnable implements Runnable {
    final OriginStorageManager manager;

    PeriodicCheckRunnable(OriginStorageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // The empty branches end the polling, with no scheduleRefresh call.
            if (manager.workerThread == null || manager.released) {
            } else if (manager.originLoaded) {
            } else {
                if (!manager.fetching && !manager.stopped) {
                    manager.requestOriginStorage();
                }
                manager.scheduleRefresh();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }
}
