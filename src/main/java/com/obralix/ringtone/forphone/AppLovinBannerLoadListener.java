/*
 * Reacts to AppLovin banner load results for a BannerAdActivity. It writes the activity's shared
 * load flags and container visibility, so the activity can tell whether a banner is showing or
 * should try again.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

class AppLovinBannerLoadListener implements AppLovinAdLoadListener {

    final BannerAdActivity activity;

    AppLovinBannerLoadListener(BannerAdActivity bannerAdActivity) {
        this.activity = bannerAdActivity;
    }

    /**
     * Sets both adLoaded and appLovinLoaded before showing the layout and its container.
     */
    public void adReceived(AppLovinAd appLovinAd) {
        this.activity.adLoaded = true;
        this.activity.appLovinLoaded = true;
        this.activity.adLayout.setVisibility(View.VISIBLE);
        this.activity.adViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * On failure, clears the loaded flag and requests another ad.
     */
    public void failedToReceiveAd(int i) {
        this.activity.appLovinLoaded = false;
        this.activity.refreshAds();
    }
}
