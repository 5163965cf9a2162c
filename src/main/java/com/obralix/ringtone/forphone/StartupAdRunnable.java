/*
 * Shows one interstitial after pausing the ringtone player and starting AdManager's FallbackTimer
 * with its delay and interval. IronSource goes first when it is enabled and ready. Next, a true
 * toggleAdFlag uses AdManager's fallback chain, then AppLovin is used when enabled. Last,
 * IronSource is used if it is ready. Any error is logged.
 */
package com.obralix.ringtone.forphone;

import com.ironsource.mediationsdk.IronSource;

class StartupAdRunnable implements Runnable {

    final AdManager manager;

    StartupAdRunnable(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            RingtonePlayer.getInstance().pause();
            manager.new FallbackTimer(manager.delay, manager.interval).start();
            Preferences settingsStore = Preferences.getInstance();
            if (settingsStore.isSupportIronsrc() && IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            } else if (settingsStore.toggleAdFlag()) {
                manager.showInterstitialWithFallback();
            } else if (manager.appLovinInterEnabled) {
                manager.showInterstitial();
            } else if (IronSource.isInterstitialReady()) {
                IronSource.showInterstitial();
            }
        } catch (Exception e) {
            Logger.logError(e, "error: ");
        }
    }
}
