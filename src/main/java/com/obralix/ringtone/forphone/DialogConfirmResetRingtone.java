/*
 * Confirmation dialog for resetting the ringtone. Its answer goes out as a "confirmResetRingtone"
 * intent, with the choice in "isApproved".
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.view.View;

public class DialogConfirmResetRingtone extends ConfirmationDialog {
	@Override
	protected Intent createResultIntent(boolean isApproved) {
		Intent intent = new Intent("confirmResetRingtone");
		intent.putExtra("isApproved", isApproved);
		return intent;
	}

	@Override
	protected int getSecondMessageRes() {
		// Supplying the text also makes the second message view visible.
		findViewById(R.id.second_message).setVisibility(View.VISIBLE);
		return R.string.msg_confirm_reset_ringtone;
	}
}
