package com.obralix.ringtone.forphone;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class CollectionAdListener extends AdListener {

	final RingtoneAdapter moreAppsAdapter;
	final RingtoneAdapter.CollectionHolder holder;

	CollectionAdListener(RingtoneAdapter moreAppsAdapter, RingtoneAdapter.CollectionHolder holder) {
		this.moreAppsAdapter = moreAppsAdapter;
		this.holder = holder;
	}

	/**
	 * The container becomes visible whether the ad loads or fails.
	 */
	@Override
	public void onAdFailedToLoad(int error) {
		holder.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		holder.adContainer.setVisibility(View.VISIBLE);
	}
}
