/*
 * On click, calls k.a.a.c_2.a with the dialog's application context and package name, sets
 * skipSuccess, saves rate_app_key as true and finishes the dialog.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class RateAppClickListener implements View.OnClickListener {
    final DialogSettingRingtoneFeedback feedbackDialog;

    RateAppClickListener(DialogSettingRingtoneFeedback host) {
        feedbackDialog = host;
    }

    @Override
    public void onClick(View view) {
        k.a.a.c_2.a(feedbackDialog.getApplicationContext(), feedbackDialog.getPackageName());
        feedbackDialog.skipSuccess = true;
        Preferences.getInstance()
                                       .putBoolean("rate_app_key", true);
        feedbackDialog.finish();
    }
}
