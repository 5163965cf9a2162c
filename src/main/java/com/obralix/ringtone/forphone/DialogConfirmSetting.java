/*
 * Confirmation dialog for setting a ringtone. The answer goes out as a "confirmSettingRingtone"
 * intent carrying the choice in "isApproved".
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.view.View;

public class DialogConfirmSetting extends ConfirmationDialog {
    @Override
    protected Intent createResultIntent(boolean isApproved) {
        Intent intent = new Intent("confirmSettingRingtone");
        intent.putExtra("isApproved", isApproved);
        return intent;
    }

    @Override
    protected int getSecondMessageRes() {
        // Showing the second message view is a side effect of supplying its text.
        findViewById(R.id.second_message).setVisibility(View.VISIBLE);
        return R.string.setting_confirm_ring;
    }
}
