/*
 * When a unified native ad loads on the detail screen, destroys the ad the activity held before
 * and stores the new one. It then inflates the detail native ad layout, lets the activity fill it
 * through populateAd, and makes it the only child of the activity's ad container.
 */
package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class NativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    final DetailActivity activity;

    NativeAdLoadedListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        if (activity.nativeAd != null) {
            activity.nativeAd.destroy();
        }
        activity.nativeAd = unifiedNativeAd;
        FrameLayout frameLayout = activity.adContainer;
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.native_ad_unified_detail, null);
        activity.populateAd(unifiedNativeAd, adView);
        // Clearing the container first keeps exactly one ad view in it across repeated loads.
        frameLayout.removeAllViews();
        frameLayout.addView(adView);
    }
}
