package com.obralix.ringtone.forphone;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

/**
 * Rating button handler that closes the dialog, then opens the store listing through
 * k.a.a.c_2.
 */
class RateClickListener implements View.OnClickListener {
    final StartActivity activity;
    final Dialog dialog;
    final String packageName;

    RateClickListener(StartActivity activity, Dialog dialog, String packageName) {
        this.activity = activity;
        this.dialog = dialog;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // Falls back to this app's own package when none was given
        String target = TextUtils.isEmpty(this.packageName) ? this.activity.getPackageName() : this.packageName;
        // The dialog's context is still used here to launch the store after dismiss.
        k.a.a.c_2.a(this.dialog.getContext(), target);
    }
}
