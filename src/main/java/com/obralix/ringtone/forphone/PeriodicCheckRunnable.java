package com.obralix.ringtone.forphone;

/**
 * Keeps rescheduling only while the worker thread exists, the manager is not released, and origin
 * data has not loaded. A new request is made only when no fetch is running and the manager is not
 * stopped.
 */
class PeriodicCheckRunnable implements Runnable {
    final OriginStorageManager task;

    PeriodicCheckRunnable(OriginStorageManager task2) {
        task = task2;
    }

    @Override
    public void run() {
        try {
            if (task.workerThread == null || task.released) {
            } else if (task.originLoaded) {
            } else {
                if (!task.fetching && !task.stopped) {
                    task.requestOriginStorage();
                }
                task.scheduleRefresh();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }
}
