/*
 * Handles a broadcast by first making sure Preferences exists. Before API 23 it starts
 * NotifyService for boot actions only; from API 23 it schedules the daily job for any action
 * received. Errors are logged.
 */
package com.obralix.ringtone.forphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotifyStartBootService
        extends BroadcastReceiver {
    /**
     * Both action names in lowercase, joined by a space; contains() below is a substring match
     * against this string.
     */
    private final String bootActions = "android.intent.action.BOOT_COMPLETED android.intent.action.QUICKBOOT_POWERON".toLowerCase();
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (Preferences.getInstance() == null) {
            Preferences.initialize(context.getApplicationContext());
        }
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //on before API  23
                String action = String.valueOf(intent.getAction()).toLowerCase();
                // A null action becomes "null" through String.valueOf, which is not in the string,
                // so nothing starts.
                if (bootActions.contains(action)) {
                    this.context.startService(new Intent(this.context, NotifyService.class));
                }
            } else {
                //on API 23 or later
                NotificationScheduler.scheduleDailyJob(context);
            }
        } catch (Exception ex) {
            Logger.logError(ex, "NotifyStartBootService.onReceive()");
        }
    }
}
