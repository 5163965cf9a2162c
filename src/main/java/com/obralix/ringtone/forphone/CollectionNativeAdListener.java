package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class CollectionNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter moreAppsAdapter;
	final RingtoneAdapter.CollectionHolder holder;

	CollectionNativeAdListener(RingtoneAdapter moreAppsAdapter, RingtoneAdapter.CollectionHolder holder) {
		this.moreAppsAdapter = moreAppsAdapter;
		this.holder = holder;
	}

	/**
	 * Destroys the ad held before so the adapter keeps one live ad. The field is shared with
	 * MoreAppNativeAdListener, so either one replaces the other's ad.
	 */
	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (moreAppsAdapter.nativeAd != null) {
			moreAppsAdapter.nativeAd.destroy();
		}
		moreAppsAdapter.nativeAd = unifiedNativeAd;
		FrameLayout frameLayout = holder.adContainer;
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(moreAppsAdapter.context).inflate(R.layout.collection_native_ad, null);
		moreAppsAdapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clears the container first so only one ad view shows.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
