/*
 * Ad listener for a more-apps row that makes the holder's ad container visible when the ad loads
 * or fails to load.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class MoreAppAdListener extends AdListener {

	final RingtoneAdapter adapter;
	final RingtoneAdapter.MoreAppHolder holder;

	MoreAppAdListener(RingtoneAdapter adapter, RingtoneAdapter.MoreAppHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onAdFailedToLoad(int error) {
		// A failure reveals the container too, so either outcome shows it.
		holder.adContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		holder.adContainer.setVisibility(View.VISIBLE);
	}
}
