/*
 * Sends clicks from the fake call's accept, decline and container views, and from the fake alarm
 * and fake SMS containers, to DetailActivity.handleFakeCallClick.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

 class FakeCallClickListener implements View.OnClickListener {

	final DetailActivity detailActivity;

	FakeCallClickListener(DetailActivity detailActivity) {
		this.detailActivity = detailActivity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Views with any other id are ignored.
		if (id == R.id.icon_accept_call || id == R.id.icon_decline_call || id == R.id.container_fake_call) {
			detailActivity.handleFakeCallClick();
		}else if (id == R.id.container_fake_alarm)
		{
			detailActivity.handleFakeCallClick();
		}else if (id == R.id.container_fake_sms)
		{
			detailActivity.handleFakeCallClick();
		}
	}

}
