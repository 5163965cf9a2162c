/*
 * Click handler that passes the feedback dialog to Logger.shareApp, so any view it is attached to
 * starts sharing the app.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

/**
 * Shares the app, using the feedback dialog as the context.
 */
class ShareAppClickListener implements View.OnClickListener {
    final DialogSettingRingtoneFeedback dialog;

    ShareAppClickListener(DialogSettingRingtoneFeedback dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        Logger.shareApp(this.dialog);
    }
}
