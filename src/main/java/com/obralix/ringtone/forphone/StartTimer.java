/*
 * When the countdown ends, calls the activity's update receiver directly with the application
 * context and a null intent, so that receiver must accept null. Nothing happens if the receiver is
 * unset.
 */
package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;

class StartTimer extends CountDownTimer {
    final StartActivity activity;

    StartTimer(StartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        if (this.activity.updateReceiver != null) {
            this.activity.updateReceiver.onReceive(activity.getApplicationContext(), null);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
