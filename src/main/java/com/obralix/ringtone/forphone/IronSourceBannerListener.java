/*
 * Handles IronSource banner callbacks for a BannerAdActivity in the same way as the AppLovin
 * listener. A successful load flags the banner as loaded and shows it, while a failed load clears
 * the IronSource flag.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

class IronSourceBannerListener implements BannerListener {

    final BannerAdActivity activity;

    IronSourceBannerListener(BannerAdActivity bannerAdActivity) {
        this.activity = bannerAdActivity;
    }

    public void onBannerAdLoadFailed(IronSourceError error) {

        this.activity.ironSourceLoaded = false;
        // Under the "iron_validate" ad style, a failure hides the ad area instead of requesting
        // another banner.
        if (!"iron_validate".equals(Preferences.getInstance().getStyleAds())) {
            this.activity.refreshAds();
        } else {
            this.activity.hideAds();
        }
    }

    public void onBannerAdLoaded() {
        this.activity.adLoaded = true;
        this.activity.ironSourceLoaded = true;
        this.activity.adLayout.setVisibility(View.VISIBLE);
        this.activity.adViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Clicks need no handling here.
     */
    public void onBannerAdClicked() {

    }
}
