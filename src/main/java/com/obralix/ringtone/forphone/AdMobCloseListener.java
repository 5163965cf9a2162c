package com.obralix.ringtone.forphone;

import com.google.android.gms.ads.AdListener;

class AdMobCloseListener extends AdListener {

    final AdManager manager;

    AdMobCloseListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClosed() {
        // The close broadcast is sent first, then the next AdMob ad is loaded for later use.
        manager.sendCloseBroadcast();
        manager.loadAdMobAd();
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        // Marks the ad shown and starts the delay timer, as the other display listeners do.
        manager.shown = true;
        manager.startDelayTimer();
    }
}
