/*
 * Posts at most one server notify per alarm broadcast, doing the work on a background task. From
 * 7:00 to 22:59 it takes the first notify whose id is not in the persisted "idSentList" and was
 * not shown earlier today. It posts that notify with a tap intent to SplashActivity that carries
 * its search key or app target. From 3:00 to 5:59 an "open" notify is acted on directly instead of
 * being posted. The per-day key, the badge count and the handled "open" ids live in static fields
 * and are lost with the process.
 */
package com.obralix.ringtone.forphone;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.obralix.ringtone.forphone.model.Notify;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import me.leolin.shortcutbadger.ShortcutBadger;

public class AlarmNotification extends BroadcastReceiver
{
    /**
     * Holds the context weakly so a queued task does not keep it alive, and skips the work if the
     * context was collected; exceptions are logged and the result is always true.
     */
    private static class SendNotificationTask extends AsyncTask<String, Integer, Boolean> {

        private WeakReference<Context> contextRef;

        public SendNotificationTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                Context context = contextRef.get();
                if (context != null) {
                    sendNotifications(context);
                }
            } catch (Exception ex) {
                Logger.logError(ex, "Failed to send notification");
            }
            return true;
        }
    }

    /**
     * Day-month-year stamp with no separators; as the prefix of lastNotifyKey it lets startsWith
     * tell whether the key is from today.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyy", Locale.getDefault());
    /**
     * Holds "day;id;id…" of the notifies shown that day. It lives in memory only.
     */
    private static String lastNotifyKey = "";
    /**
     * Ids of "open" notifies already acted on in this process; getNotifies is given them to skip.
     */
    private static Set<String> openedNotifyIds = new HashSet<String>();
    private static int notifyCount = 0;
    private SendNotificationTask sendTask;


    /**
     * Persists the id as sent, and a duplicate id leaves the set unchanged. It also empties
     * lastNotifyKey and zeroes notifyCount, so ids shown today stop being excluded unless they
     * were persisted, and the badge restarts at one.
     */
    public static void markSent(String id) {
        Preferences settingsStore = Preferences.getInstance();
        Set<String> idSentList = settingsStore.getStringSetOrEmpty("idSentList");
        idSentList.add(id);
        settingsStore.putStringSet("idSentList", idSentList);
        lastNotifyKey = "";
        notifyCount = 0;

    }

    private static void sendNotifications(Context context) {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);


        Preferences settingsStore = Preferences.getInstance();

        // Works on a copy; changes persist only through putStringSet.
        Set<String> idSentList = new HashSet<String>(settingsStore.getStringSetOrEmpty("idSentList"));

        //send notification
        if (hour > 6 && hour <= 22) {

            String nowDay = DATE_FORMAT.format(calendar.getTime());
            // A separate copy, so ids shown today join the exclusion only and never reach
            // idSentList.
            Set<String> idSentListTemp = new HashSet<String>(idSentList);

            // Today's ids are also excluded, so none is shown twice in one day. A key from
            // another day is dropped.
            if (lastNotifyKey !=null && lastNotifyKey.contains(";")) {
                 if (lastNotifyKey.startsWith(nowDay)) {
                     // A key of nowDay + ";12;15" splits into the day, "12" and "15"; subList from
                     // index 1 skips the day.
                     String[] shownToday = lastNotifyKey.split(";");
                     idSentListTemp.addAll(Arrays.asList(shownToday).subList(1, shownToday.length));
                 } else {
                    lastNotifyKey = "";
                 }
            }

            List<Notify> notifies = RingtoneService.getNotifies("none", idSentListTemp);
            if (notifies.size() > 0) {

                notifyCount++;
                ShortcutBadger.applyCount(context.getApplicationContext(), notifyCount);

                String title = context.getResources().getString(R.string.app_name);
                StringBuilder content = new StringBuilder();
                Notify notify = notifies.get(0);

                if (notify.getName()!=null && notify.getName().length()>0) {
                    title = notify.getName().replace("APP_NAME", title);
                }

                content.append(notify.getDescription());

                // Id "1000" is persisted at once, so it stays excluded on later days too. markSent
                // empties lastNotifyKey here, so the next line restarts the key as nowDay +
                // ";1000", and the badge count restarts as well.
                if ("1000".equals(notify.getId())) {
                    markSent("1000");
                }

                // Starts today's key or appends to it: an empty key and id 12 give nowDay + ";12",
                // and then id 15 gives nowDay + ";12;15".
                lastNotifyKey = (lastNotifyKey.isEmpty() ? nowDay : lastNotifyKey) +";"+ notify.getId();

                String openApp = "", onSearchKey = "";
                // Matching is done on the lowercased objectId: "moreapp:abc" gives openApp "abc",
                // "keysearch:rock" gives onSearchKey "rock", and any other value leaves both
                // empty.
                if (notify.getObjectId() != null) {
                    openApp = notify.getObjectId().toLowerCase().contains("moreapp:") ? notify.getObjectId().toLowerCase().replace("moreapp:", "") : "";
                    onSearchKey = notify.getObjectId().toLowerCase().contains("keysearch:") ? notify.getObjectId().toLowerCase().replace("keysearch:", "") : "";
                }

                Intent intent = new Intent(context, SplashActivity.class);
                intent.putExtra("openApp", openApp);
                intent.putExtra("onSearchKey", onSearchKey);
                intent.putExtra("idLastSent", notify.getId());

                // The request code and the notification id both come from the hash of the current
                // time string, so each post normally gets its own PendingIntent and notification
                // rather than replacing the last one.
                PendingIntent pending = PendingIntent.getActivity(context, String.valueOf(System.currentTimeMillis()).hashCode(), intent, 0);
                Notification.Builder builder = new Notification.Builder(context)
                        .setContentTitle(title)
                        .setStyle(new Notification.BigTextStyle().bigText(content.toString()))
                        .setContentIntent(pending)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.message_icon));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    builder.setSmallIcon(R.drawable.ic_notify);
                else
                    builder.setSmallIcon(R.drawable.message_icon);

                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);

                Logger.onlineRingtones = null;

                NetworkUtils.clearCache();

            }
        } else if (calendar.get(Calendar.HOUR_OF_DAY) > 22) {
            // From 23:00 to 23:59, a sent set of more than ten ids is cut to just "1000", which
            // makes earlier notifies eligible again while 1000 stays excluded.
            if (idSentList.size() > 10) {
                idSentList.clear();
                idSentList.add("1000");
                settingsStore.putStringSet("idSentList", idSentList);
            }
        }

        //handle "open" notifies
        if (hour >= 3 && hour <= 5) {
            List<Notify> notifies = RingtoneService.getNotifies("open", openedNotifyIds);
            if (notifies.size() > 0) {
                openedNotifyIds.add(notifies.get(0).getId());
                String objId = notifies.get(0).getObjectId().toLowerCase();

                if (objId.contains("keysearch:")) {
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("onSearchKey", objId.replace("keysearch:", ""));
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // CLEAR_TOP together with SINGLE_TOP reuses a SplashActivity already at the
                    // top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (objId.contains("moreapp:")) {
                    k.a.a.c_2.a(context.getApplicationContext(), objId.replace("moreapp:", ""));
                    AnalyticsTracker.getInstance().logEvent("moreapp", 1);
                }
            }
        }else if(openedNotifyIds.size()>10 && hour > 5){
            openedNotifyIds.clear();
        }
    }


    /**
     * The first broadcast fires two minutes from now, then every "await_send" minutes, which is 60
     * by default or when there is no Preferences instance; a value of 30 gives 60 * 1000 * 30 =
     * 1,800,000 ms. Request code 0 with an equal intent means a repeat call replaces the alarm.
     */
    public void scheduleAlarm(Context context) {
        Intent intent = new Intent(context, AlarmNotification.class);
        intent.putExtra("ActionType", "notifies");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        int mint = (Preferences.getInstance() != null) ? Preferences.getInstance().getInt("await_send", 60) : 60;
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 120 * 1000L, 60 * 1000L * mint, pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "app:com.obralix.ring");

        wakeLock.acquire();
        String actionType = intent.getStringExtra("ActionType");

        // Only "notifies" broadcasts do any work: a prior task held by this instance is cancelled,
        // and a new one starts only when a network is available.
        if ("notifies".equals(actionType)) {
            if (sendTask != null){
                try {
                    sendTask.cancel(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if (NetworkUtil.isNetworkAvailable(context)) {
                sendTask = new SendNotificationTask(context);
                sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        wakeLock.release();
    }


}
