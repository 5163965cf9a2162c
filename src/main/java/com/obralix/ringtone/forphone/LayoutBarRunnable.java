package com.obralix.ringtone.forphone;

import android.widget.RelativeLayout;

class LayoutBarRunnable implements Runnable {

	final DetailActivity detailActivity;

	LayoutBarRunnable(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	/**
	 * Uses measured sizes, so both are zero before layout. Width 600 with barDivisor 10 gives 60
	 * bars, and height 200 gives a 100-tall bar pinned to the bottom. A barDivisor of 0 throws
	 * ArithmeticException.
	 */
	@Override
	public void run() {
		int count = detailActivity.barContainer.getWidth() / detailActivity.barDivisor;
		int h = detailActivity.barContainer.getHeight() / 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		detailActivity.barView.setLayoutParams(params);
		detailActivity.barView.setBarCount(count);
	}

}
