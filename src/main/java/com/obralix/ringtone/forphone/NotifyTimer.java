/*
 * Acts only when the countdown ends, since ticks do nothing. Below Android 6.0 it starts
 * NotifyService unless that service is already running. From 6.0 on it builds an offline
 * notification and schedules the daily job through NotificationScheduler instead.
 */
package com.obralix.ringtone.forphone;

import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;

class NotifyTimer extends CountDownTimer {
    final StartActivity activity;

    NotifyTimer(StartActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!Logger.isServiceRunning(activity, NotifyService.class)) {
                activity.startService(new Intent(activity, NotifyService.class));
            }
        } else {
            NotificationScheduler.buildOfflineNotification(true);
            NotificationScheduler.scheduleDailyJob(this.activity.getApplicationContext());
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
