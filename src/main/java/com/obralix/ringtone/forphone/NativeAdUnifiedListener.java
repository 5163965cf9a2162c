/*
 * Shows a newly loaded native ad in a native-ad row's container. The ad the adapter held in
 * unifiedNativeAd is destroyed before the new one is stored there. A view inflated from
 * native_ad_unified is then filled by the adapter and replaces the container's contents.
 */
package com.obralix.ringtone.forphone;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

class NativeAdUnifiedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {

	final RingtoneAdapter adapter;
	final RingtoneAdapter.NativeAdHolder holder;

	NativeAdUnifiedListener(RingtoneAdapter adapter, RingtoneAdapter.NativeAdHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
		if (adapter.unifiedNativeAd != null) {
			adapter.unifiedNativeAd.destroy();
		}
		adapter.unifiedNativeAd = unifiedNativeAd;
		FrameLayout frameLayout = holder.adContainer;
		UnifiedNativeAdView currentNativeAdView = (UnifiedNativeAdView) LayoutInflater.from(adapter.context).inflate(R.layout.native_ad_unified, null);
		adapter.populateUnifiedNativeAdView(unifiedNativeAd, currentNativeAdView);
		// Clearing first leaves only the newest ad view in the container.
		frameLayout.removeAllViews();
		frameLayout.addView(currentNativeAdView);
	}
}
