package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;
import android.text.TextUtils;

/**
 * Countdown that, when it expires, reads the stored latest version and may show the update dialog
 * once.
 */
class VersionCheckTimer extends CountDownTimer {
    final StartActivity activity;

    VersionCheckTimer(StartActivity activity, long n, long n2) {
        super(n, n2);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        block12:
        {
            block11:
            {
                try {
                    String string = Preferences.getInstance().getStringOrEmpty("latest_version_app");
                    if (!TextUtils.isEmpty(string)) {
                        Preferences.getInstance().put("latest_version_app", string);
                    } else {
                        string = Preferences.getInstance().getStringOrEmpty("latest_version_app");
                    }
                    if (TextUtils.isEmpty(string)) {
                        break block11;
                    }
                    try {
                        int n = 0;
                        boolean forceUpdate = false;
                        // The stored value is read as a version number, an underscore, then flags.
                        // A flags part containing "required" forces the update.
                        String[] split = string.split("_");
                        if (split.length > 0) {
                            String[] array = split;
                            n = Integer.parseInt(array[0]);
                            // A value without an underscore makes this index throw, and so does a
                            // non-numeric first part at the parse. Both are logged and no dialog
                            // is shown.
                            String s = array[1];
                            forceUpdate = s.contains("required");
                        }
                        // Only a stored version number above 2 shows the dialog, and only while
                        // updateDialogShown is false.
                        if (this.activity.updateDialogShown || n <= 2) {
                            break block11;
                        }
                        // Set before showing the dialog so that later runs of this timer skip it.
                        this.activity.updateDialogShown = true;
                        this.activity.showUpdateDialog(forceUpdate);
                        break block12;
                    } catch (Exception ex2) {
                        Logger.logError(ex2);
                        break block11;
                    }
                } catch (Exception ex) {
                    Logger.logError(ex);
                    break block12;
                }
            }
        }
    }

    @Override
    public void onTick(long n) {
    }
}
