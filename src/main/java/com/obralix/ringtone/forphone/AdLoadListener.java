/*
 * Reacts to a banner ad's load result for its BannerAdActivity. On failure it calls refreshAds
 * while admobValid is false and hideAds once it is true. On success it sets adLoaded and makes
 * both ad layouts visible.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final BannerAdActivity owner;
    AdLoadListener(BannerAdActivity owner) {
        this.owner = owner;
    }
    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        if(!owner.admobValid)
            owner.refreshAds();
        else
            owner.hideAds();
    }

    @Override
    public void onAdLoaded() {
        owner.adLoaded = true;
        owner.adLayout.setVisibility(View.VISIBLE);
        owner.adMobLayout.setVisibility(View.VISIBLE);
        super.onAdLoaded();
    }
}
