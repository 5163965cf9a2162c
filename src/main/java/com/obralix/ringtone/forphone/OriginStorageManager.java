/*
 * Singleton that fetches origin-storage settings through RingtoneService on its own background
 * HandlerThread and applies them to RequestConfig and Preferences. scheduleRefresh posts a delayed
 * PeriodicCheckRunnable and, if no request has finished yet, a StorageRequestRunnable that runs
 * requestOriginStorage on the worker. stopped starts true, so a fetch only happens after resume.
 * After each request, releaseThread quits the thread and drops the singleton if released is set
 * and no fetch is running, and the next getInstance then builds a fresh manager.
 */
package com.obralix.ringtone.forphone;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.obralix.ringtone.forphone.model.OriginStorage;

public class OriginStorageManager {
    private static OriginStorageManager instance;
    /**
     * 0 until a request finishes, whether it succeeded, failed or was skipped, and 1 after;
     * restart sets it back to 0.
     */
    private int requestState = 0;
    private Handler handler;
    /**
     * Created on first use on the worker's looper; releaseThread drops it along with the thread.
     */
    private Handler getHandler() {
        if(handler == null) {
            handler = new Handler(workerThread.getLooper());
        }
        return handler;
    }
    HandlerThread workerThread;
    /**
     * stopped blocks the fetch, released allows the thread to be quit, originLoaded ends
     * scheduling, and fetching keeps the thread alive during a request.
     */
    boolean stopped = true;
    boolean released = true;
    boolean originLoaded = false;
    boolean fetching = false;
    private OriginStorageManager() {
        this.requestState = 0;
        this.workerThread = new HandlerThread("GetOriginStorageManager", Process.THREAD_PRIORITY_BACKGROUND);
        this.workerThread.start();
    }
    public static OriginStorageManager getInstance() {
        if (instance == null) {
            synchronized (OriginStorageManager.class) {
                instance = new OriginStorageManager();
            }
        }
        return instance;
    }
    final void scheduleRefresh() {
        // Once a non-empty origin storage has been applied, nothing more is scheduled.
        if(originLoaded) return;
        // "storageInterval" is in seconds, so the default of 30 gives 30000 ms.
        long milis = Preferences.getInstance().getInt("storageInterval", 30) * 1000L;
        getHandler().postDelayed(new PeriodicCheckRunnable(this), milis );
        if(requestState == 0) {
            // The immediate request is posted only while no request has finished.
            getHandler().post(new StorageRequestRunnable(this));
        }
    }

    private void releaseThread() {
        // The thread is kept while the manager is resumed or a fetch is running.
        if(!released || fetching) return;
        if(workerThread!=null) {
            workerThread.quit();
            handler = null;
            workerThread = null;
        }
        // Clearing the singleton makes getInstance create a new manager with a new worker thread.
        instance = null;
    }
    public void shutdown() {
        // If a fetch is running, releaseThread does nothing here, and the request's own
        // releaseThread call then finishes the release.
        this.released = true;
        this.pause();
        releaseThread();
    }
    public void pause() {
        this.stopped = true;
    }
    public void requestOriginStorage() {
        try {
            if(!stopped) {
                fetching = true;
                OriginStorage originStorage = RingtoneService.getOriginStorage();
                if(originStorage!=null) {
                    RequestConfig config = RequestConfig.getInstance();
                    // Empty fields leave the current RequestConfig values as they are.
                    if(!TextUtils.isEmpty(originStorage.getFolderSupport())) {
                        config.setFilter(originStorage.getFolderSupport());
                    }
                    if (!TextUtils.isEmpty(originStorage.getStorageNCVN())) {
                        config.setVnStorage(originStorage.getStorageNCVN());
                    }
                    if (!(TextUtils.isEmpty(originStorage.getStorageOrigin()))) {
                        originLoaded = true;
                        config.setStorageOverride(originStorage.getStorageOrigin());
                    }
                    // Takes the server language only while the local one still contains "ot" and
                    // the server's value does not and is longer than 3 characters. substring(3)
                    // stores what follows the first three characters, for example "xx_YY" gives
                    // "YY", and put also updates the cached country in Preferences.
                    if (config.getLangCountry().toLowerCase().contains("ot") && (!originStorage.getLang().toLowerCase().contains("ot")) && originStorage.getLang().length() > 3) {
                        config.setLangCountry(originStorage.getLang());
                        Preferences.getInstance().put("setting_country",originStorage.getLang().substring(3));
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e, "RequestOriginStorage failed");
        }
        fetching = false;
        // Marked finished even when stopped or after a failure, so scheduleRefresh posts no
        // further immediate request until restart.
        requestState = 1;
        releaseThread();
    }
    public void resume() {
        this.stopped = false;
        this.released = false;
        this.fetching = false;
    }
    public void restart() {
        this.requestState = 0;
        this.resume();
        this.scheduleRefresh();
    }


}
