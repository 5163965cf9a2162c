/*
 * No-internet prompt built on ConfirmationDialog; approving opens the system settings screen
 * before the base close runs.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

public class DialogRequireInternet extends ConfirmationDialog {

    @Override
    protected int getFirstMessageRes() {
        // Besides choosing the text, this makes the first message view visible.
        findViewById(R.id.first_message).setVisibility(View.VISIBLE);
        return R.string.internet_disconnected;
    }

    @Override
    protected Intent createResultIntent(boolean isApproved) {
        return null;
    }

    @Override
    protected void closeWithResult(boolean isApproved){
        if(isApproved){
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            startActivityForResult(intent, 1111);
        }
        super.closeWithResult(isApproved);
    }
}
