/*
 * Handles IronSource interstitial events on behalf of AdManager. Opening an ad starts loading the
 * next interstitial at once, so one can be ready for the following show. Ready, load-failure and
 * click events are ignored, so AdManager's state changes only on show success, show failure and
 * close.
 */
package com.obralix.ringtone.forphone;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Both onInterstitialAdShowFailed(error) and onInterstitialAdShowSucceeded() send the
 * close broadcast. onInterstitialAdClosed() marks the ad shown and starts the delay timer.
 */
class InterstitialAdListener implements InterstitialListener {

    final AdManager manager;

    InterstitialAdListener(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onInterstitialAdReady() {
    }

    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
    }

    @Override
    public void onInterstitialAdOpened() {
        IronSource.loadInterstitial();
    }

    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        manager.sendCloseBroadcast();
    }

    @Override
    public void onInterstitialAdClosed() {
        manager.shown = true;
        manager.startDelayTimer();
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        manager.sendCloseBroadcast();
    }

    @Override
    public void onInterstitialAdClicked() {
    }
}
