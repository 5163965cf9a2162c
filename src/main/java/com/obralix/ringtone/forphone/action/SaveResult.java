/*
 * Each action outcome pairs a success string resource with an error one, passed to the constructor
 * in that order, for callers to pick a message to show.
 */
package com.obralix.ringtone.forphone.action;

import com.obralix.ringtone.forphone.R;

public enum SaveResult {
    RINGTONE(R.string.default_ringtone_success, R.string.default_ringtone_error),
    NOTIFICATION(R.string.default_notification_success, R.string.default_notification_error),
    ALARM(R.string.default_alarm_success, R.string.default_alarm_error),
    DOWNLOAD(R.string.download_success, R.string.download_error),
    /**
     * FAVORITE's second slot holds the unfavorite success text, so getErrorRes returns a success
     * message for it.
     */
    FAVORITE(R.string.favorite_success, R.string.unfavorite_success);

    private int errorRes;
    private int successRes;

    SaveResult(int successRes, int errorRes) {
        this.successRes = successRes;
        this.errorRes = errorRes;
    }

    public int getErrorRes() {
        return this.errorRes;
    }

    public int getSuccessRes() {
        return this.successRes;
    }
}
