package com.obralix.ringtone.forphone;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdVisibilityListener extends AdListener {
    final RingtoneAdapter adapter;
    final RingtoneAdapter.BannerHolder holder;

    AdVisibilityListener(RingtoneAdapter adapter, RingtoneAdapter.BannerHolder viewHolder) {
        this.adapter = adapter;
        this.holder = viewHolder;
    }

    /**
     * Hides the slot when the ad fails, so the slot takes no space. A loaded ad
     * makes it visible again.
     */
    public void onAdFailedToLoad(int i) {
        this.holder.adView.setVisibility(View.GONE);
    }

    public void onAdLoaded() {
        super.onAdLoaded();
        this.holder.adView.setVisibility(View.VISIBLE);
    }
}
