/*
 * Shows a newly loaded native ad in a collection row's ad container. The adapter keeps one ad in
 * its nativeAd field, so the ad it held is destroyed before the new one replaces it. A view
 * inflated from collection_native_ad without a parent is then filled by the adapter and swapped
 * into the container.
 */
package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class CollectionNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter adapter;
	final RingtoneAdapter.CollectionHolder holder;

	CollectionNativeAdListener(RingtoneAdapter adapter, RingtoneAdapter.CollectionHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (adapter.nativeAd != null) {
			adapter.nativeAd.destroy();
		}
		adapter.nativeAd = unifiedNativeAd;
		FrameLayout frameLayout = holder.adContainer;
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context).inflate(R.layout.collection_native_ad, null);
		adapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clearing first leaves only the newest ad view in the container.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
