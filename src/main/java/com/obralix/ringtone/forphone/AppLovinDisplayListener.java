/*
 * Tracks the AppLovin ad's display state on the shared AdManager. Display marks the ad shown and
 * starts the delay timer. Hiding clears the held ad, requests the next one, then sends the close
 * broadcast.
 */
package com.obralix.ringtone.forphone;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AppLovinDisplayListener implements AppLovinAdDisplayListener {

    final AdManager manager;

    AppLovinDisplayListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        manager.shown = true;
        manager.startDelayTimer();
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        manager.appLovinAd = null;
        manager.loadAppLovinAd();
        manager.sendCloseBroadcast();
    }
}
