/*
 * Countdown timer that acts only when it finishes. onFinish reads the latest_version_app
 * preference and may ask its StartActivity to show the update dialog, as a forced update when the
 * part after the underscore contains required. Ticks are ignored, and any exception is logged so
 * nothing is shown.
 */
package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;
import android.text.TextUtils;

class VersionCheckTimer extends CountDownTimer {
    final StartActivity activity;

    VersionCheckTimer(StartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        try {
            String latestVersion = Preferences.getInstance().getStringOrEmpty("latest_version_app");
            if (!TextUtils.isEmpty(latestVersion)) {
                Preferences.getInstance().put("latest_version_app", latestVersion);
            } else {
                latestVersion = Preferences.getInstance().getStringOrEmpty("latest_version_app");
            }
            if (TextUtils.isEmpty(latestVersion)) {
                return;
            }
            try {
                int version = 0;
                boolean forceUpdate = false;
                // For example, 5_required splits into 5 and required, giving version 5 and
                // forceUpdate true.
                String[] split = latestVersion.split("_");
                if (split.length > 0) {
                    version = Integer.parseInt(split[0]);
                    // A value with no underscore yields only split[0], so reading split[1] throws
                    // and the inner catch logs it before the dialog check is reached.
                    forceUpdate = split[1].contains("required");
                }
                // Only a stored version number above 2 shows the dialog, and only while
                // updateDialogShown is false.
                if (this.activity.updateDialogShown || version <= 2) {
                    return;
                }
                // The flag is set before the dialog is shown, so a later finish on the same
                // activity returns early instead of showing a second dialog.
                this.activity.updateDialogShown = true;
                this.activity.showUpdateDialog(forceUpdate);
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
