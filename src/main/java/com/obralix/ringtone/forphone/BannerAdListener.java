/*
 * Handles load results of the adaptive banner for its BannerAdActivity. A failure first hides the
 * adaptive container, then refreshes ads or, when admobValid is set, hides them. A success only
 * sets adLoaded and changes no visibility.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final BannerAdActivity owner;
    BannerAdListener(BannerAdActivity owner) {
        this.owner = owner;
    }
    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        owner.adaptiveBannerContainer.setVisibility(View.GONE);
        if(!owner.admobValid)
            owner.refreshAds();
        else
            owner.hideAds();
    }

    @Override
    public void onAdLoaded() {
        owner.adLoaded = true;
        super.onAdLoaded();
    }
}
