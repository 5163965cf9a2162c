/*
 * Permission dialog that shows storage and contact explanations with Allow and Deny buttons. It
 * reports the answer on the "CloseDetailActivity" action, with a "SendFrom" extra naming this
 * class.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class DialogContactPermissionConfirm extends ConfirmationDialog {
	@Override
	protected Intent createResultIntent(boolean isApproved) {
		Intent intent = new Intent("CloseDetailActivity");
		intent.putExtra("SendFrom", DialogContactPermissionConfirm.class.getSimpleName());
		intent.putExtra("isApproved", isApproved);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Emptying the bundle before super.onCreate discards the state saved by an earlier
		// instance, so nothing from it is restored.
		if(savedInstanceState != null) {
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);

		showTitle1(R.string.permission_storage_title);
		showDescription1(R.string.permission_storage);

		showTitle2(R.string.permission_contact_title);
		showDescription2(R.string.permission_contact);

		setYesText(R.string.allow);
		setNoText(R.string.deny);
	}


	@Override
	public int getSecondMessageRes() {
		findViewById(R.id.second_message).setVisibility(View.VISIBLE);
		return R.string.permission_require;
	}
}
