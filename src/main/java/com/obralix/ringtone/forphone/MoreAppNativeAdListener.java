package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class MoreAppNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter moreAppsAdapter;
	final RingtoneAdapter.MoreAppHolder holder;

	MoreAppNativeAdListener(RingtoneAdapter moreAppsAdapter, RingtoneAdapter.MoreAppHolder holder) {
		this.moreAppsAdapter = moreAppsAdapter;
		this.holder = holder;
	}

	/**
	 * Destroys the ad held before so the adapter keeps one live ad. The field is shared with
	 * CollectionNativeAdListener, so either one replaces the other's ad.
	 */
	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (moreAppsAdapter.nativeAd != null) {
			moreAppsAdapter.nativeAd.destroy();
		}
		moreAppsAdapter.nativeAd = unifiedNativeAd;
		FrameLayout frameLayout = holder.adContainer;
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(moreAppsAdapter.context).inflate(R.layout.moreapp_native_ad, null);
		moreAppsAdapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clears the container first so only one ad view shows.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
