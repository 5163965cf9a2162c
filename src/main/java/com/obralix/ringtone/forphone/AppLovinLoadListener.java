/*
 * Keeps AdManager.appLovinAd in step with each AppLovin load result. A received ad is stored for
 * later display, and a failed load clears it so no older ad stays held. Both cases log a debug
 * line.
 */
package com.obralix.ringtone.forphone;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class AppLovinLoadListener implements AppLovinAdLoadListener {

    final AdManager manager;

    AppLovinLoadListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        manager.appLovinAd = appLovinAd;
        Logger.logDebug("AppLovin adReceived");
    }

    @Override
    public void failedToReceiveAd(int i) {
        manager.appLovinAd = null;
        Logger.logDebug("applovin failedToReceiveAd");
    }
}
