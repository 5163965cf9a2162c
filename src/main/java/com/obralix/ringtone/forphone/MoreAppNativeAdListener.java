/*
 * Shows a newly loaded native ad in a more-apps row's ad container. It uses the same adapter
 * nativeAd field as the collection listener, so whichever ad that field held is destroyed first. A
 * view inflated from moreapp_native_ad is then filled by the adapter and swapped in.
 */
package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class MoreAppNativeAdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter adapter;
	final RingtoneAdapter.MoreAppHolder holder;

	MoreAppNativeAdListener(RingtoneAdapter adapter, RingtoneAdapter.MoreAppHolder holder) {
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
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context).inflate(R.layout.moreapp_native_ad, null);
		adapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clearing first leaves only the newest ad view in the container.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
