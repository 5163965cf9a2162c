/*
 * Forwards a click on the view it is attached to to the DetailActivity's onBackPressed.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final DetailActivity detailActivity;

	BackClickListener(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public void onClick(View v) {
		detailActivity.onBackPressed();
	}

}
