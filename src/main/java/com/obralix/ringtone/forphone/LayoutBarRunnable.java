package com.obralix.ringtone.forphone;

import android.widget.RelativeLayout;

class LayoutBarRunnable implements Runnable {

	final DetailActivity detailActivity;

	LayoutBarRunnable(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	/**
	 * Uses measured sizes, so both are zero before layout. Width 600 with barWidth 10 gives 60
	 * bars, and height 200 gives a 100-tall bar pinned to the bottom. A barWidth of 0 throws
	 * ArithmeticException.
	 */
	@Override
	public void run() {
		int count = detailActivity.flipper.getWidth() / detailActivity.barWidth;
		int h = detailActivity.flipper.getHeight() / 2;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		detailActivity.equalizer.setLayoutParams(params);
		detailActivity.equalizer.setBarCount(count);
	}

}
