/*
 * Applies a parsed remote config through MainApplication.refreshDefaultData() on the thread
 * ConfigFetchListener starts, then drops the cached online ringtones and the RingtoneService
 * caches.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.CommonInfo;

class ConfigApplyTask implements Runnable {
    final ConfigFetchListener owner;
    final MainApplication application;
    final CommonInfo info;

    ConfigApplyTask(ConfigFetchListener owner, MainApplication application,
                    CommonInfo info) {
        this.owner = owner;
        this.application = application;
        this.info =  info;
    }

    @Override
    public void run() {
        // de save config doc tu firebase
        MainApplication.refreshDefaultData(this.application, info);
        Logger.onlineRingtones = null;
        RingtoneService.clearCaches();
    }
}
