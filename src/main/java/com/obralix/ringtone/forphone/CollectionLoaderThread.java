/*
 * Calls RingtoneService.getCollectionsCached once off the calling thread and logs any failure
 * instead of throwing it.
 */
package com.obralix.ringtone.forphone;

final class CollectionLoaderThread extends Thread {
    CollectionLoaderThread() {
    }

    @Override
    public void run() {
        try {
            Logger.logDebug("loadCollectionOnThread ");
            RingtoneService.getCollectionsCached();
        } catch (Exception e) {
            Logger.logError(e);
        }
        super.run();
    }
}
