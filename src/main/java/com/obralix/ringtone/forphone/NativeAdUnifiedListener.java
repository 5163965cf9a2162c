package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class NativeAdUnifiedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter moreAppsAdapter;
	final RingtoneAdapter.NativeAdHolder holder;

	NativeAdUnifiedListener(RingtoneAdapter moreAppsAdapter, RingtoneAdapter.NativeAdHolder holder) {
		this.moreAppsAdapter = moreAppsAdapter;
		this.holder = holder;
	}

	/**
	 * Uses its own unifiedNativeAd field, so it never destroys the ad held by the other two
	 * listeners.
	 */
	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (moreAppsAdapter.unifiedNativeAd != null) {
			moreAppsAdapter.unifiedNativeAd.destroy();
		}
		moreAppsAdapter.unifiedNativeAd = unifiedNativeAd;
		FrameLayout frameLayout = holder.adContainer;
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(moreAppsAdapter.context).inflate(R.layout.native_ad_unified, null);
		moreAppsAdapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clears the container first so only one ad view shows.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
