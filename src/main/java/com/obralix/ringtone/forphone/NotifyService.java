package com.obralix.ringtone.forphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started below API 23 (NotifyTimer, NotifyStartBootService); schedules the notification alarm.
 * From API 23 the NotificationScheduler jobs do this work.
 */
public class NotifyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AlarmNotification().scheduleAlarm(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
