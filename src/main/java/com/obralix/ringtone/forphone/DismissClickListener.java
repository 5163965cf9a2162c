/*
 * Click handler that dismisses a given dialog; it also keeps a StartActivity reference, but
 * onClick uses only the dialog.
 */
package com.obralix.ringtone.forphone;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final StartActivity activity;
    final Dialog dialog;

    DismissClickListener(StartActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
