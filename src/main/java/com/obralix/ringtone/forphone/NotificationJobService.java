package com.obralix.ringtone.forphone;

import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Notify;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Runs scheduled jobs that either reschedule the daily job or show one notification described by
 * JSON in the job extras. The notification path passes the JSON to NotificationTask, which parses
 * it with Gson and calls showNotification on a pool thread, then on the main thread reports the
 * result to NotificationScheduler and ends the job. An "open" notification is never posted: it
 * either starts the launch activity with a search term or hands its target to the more-app
 * handler. Other types are posted only between 08:00 and 21:59 local time, with a badge count and
 * a tap intent to the splash screen.
 */
public class NotificationJobService extends JobService {
    /**
     * Raised for each posted notification and shown as the launcher badge; it starts at zero in
     * each process.
     */
    private static int notificationCount = 0;

    /**
     * Parses the JSON payload and posts off the main thread. The context is held weakly and the
     * service strongly; the job is reported finished once the task is done.
     */
    private static class NotificationTask extends AsyncTask<String, Integer, Notify> {
        private WeakReference<Context> contextRef;
        private NotificationJobService service;
        private JobParameters params;

        public NotificationTask(NotificationJobService service, Context context, JobParameters params) {
            this.service = service;
            this.contextRef = new WeakReference<>(context);
            this.params = params;
        }

        /**
         * Returns null when the context is gone or parsing or posting throws, which skips
         * processAfterSent.
         */
        protected Notify doInBackground(String... strings) {
            try {
                Context context = this.contextRef.get();
                if (context == null) {
                    return null;
                }
                String infoString = strings[0];
                Notify notify = new Gson().fromJson(infoString, Notify.getGsonType());
                // showNotification runs here, on the pool thread, including any activity it starts
                // for "open" types.
                this.service.showNotification(context, notify);
                return notify;
            } catch (Exception exception) {
                Logger.logError(exception, "Failed to send notification");
                return null;
            }
        }

        protected void onPostExecute(Notify result) {
            super.onPostExecute(result);
            if (result != null && this.contextRef.get() != null) {
                NotificationScheduler.processAfterSent(this.contextRef.get(), result.getId(), result.getType(), result.getObjectId());
            }
            // Called whether or not a notification was shown; false means the job is not
            // rescheduled.
            this.service.jobFinished(this.params, false);
        }
    }

    private void showNotification(Context context, Notify notify) {
        Builder builder;
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String onSearchKey = "";
        // For example, at 23:00 a "collection" notification is dropped, while at 10:00 an "open"
        // one is still handled here and never posted.
        if (hour < 8 || hour >= 22 || "open".equals(notify.getType())) {
            if ("open".equals(notify.getType())) {
                String objectId = notify.getObjectId().toLowerCase();
                // The object ID was lowercased first, so the search term passed on is lowercase.
                if (objectId.contains("keysearch:")) {
                    Intent intent = getLaunchIntent(context);
                    intent.putExtra("onSearchKey", objectId.replace("keysearch:", ""));
                    // NEW_TASK is needed to start an activity from a non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                    return;
                } else if (objectId.contains("moreapp:")) {
                    // Receives the text after "moreapp:"; the analytics event is logged only when
                    // a tracker exists.
                    k.a.a.c_2.a(context.getApplicationContext(), objectId.replace("moreapp:", ""));
                    if (AnalyticsTracker.getInstance() != null) {
                        AnalyticsTracker.getInstance().logEvent("GPlayMore", notify.getId(), objectId.replace("moreapp:", ""), 1);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        notificationCount++;
        ShortcutBadger.applyCount(context.getApplicationContext(), notificationCount);
        CharSequence title = context.getResources().getString(R.string.app_name);
        StringBuilder contentBuilder = new StringBuilder();
        String customTitle = notify.getName();
        if (customTitle != null && customTitle.length() > 0) {
            // "APP_NAME" in a custom title becomes the app name, e.g. "New on APP_NAME".
            title = customTitle.replace("APP_NAME", title);
        }
        contentBuilder.append(notify.getDescription());
        String moreapp = "";
        // Both prefixes are checked independently on the lowercased ID; an ID with neither leaves
        // both extras empty.
        if (notify.getObjectId() != null) {
            if (notify.getObjectId().toLowerCase().contains("moreapp:")) {
                moreapp  = notify.getObjectId().toLowerCase().replace("moreapp:", "");
            }
            if (notify.getObjectId().toLowerCase().contains("keysearch:")) {
                onSearchKey  = notify.getObjectId().toLowerCase().replace("keysearch:", "");
            }
        }
        Intent launchIntent = getLaunchIntent(context);
        launchIntent.putExtra("openApp", moreapp);
        launchIntent.putExtra("onSearchKey", onSearchKey);
        launchIntent.putExtra("idLastSent", notify.getId());
        launchIntent.putExtra("ntfType", notify.getType());
        // The request code comes from the current time's hash, so notifications posted at
        // different moments usually get separate PendingIntents that keep their own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(System.currentTimeMillis()).hashCode(), launchIntent, 0);
        if (VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Builder(context, "newring2020_notify_channel").setContentTitle(title);
        }else {
            builder = new Builder(context).setContentTitle(title);
        }
        builder.setStyle(new Notification.BigTextStyle().bigText(contentBuilder.toString())).setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getSmallIconRes()));
        builder.setSmallIcon(VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? getNotificationIcon() : getSmallIconRes());
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // AUTO_CANCEL removes the notification once it is tapped.
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        // A time-based ID makes each notification post separately instead of replacing the
        // previous one.
        notificationManager.notify(String.valueOf(System.currentTimeMillis()).hashCode(), notification);
        updateLastCollection(notify);
        NetworkUtils.clearCache();
    }

    /**
     * Also decoded from resources as the large icon; before Lollipop it serves as the small icon
     * too.
     */
    protected int getSmallIconRes() {
        return R.drawable.message_icon;
    }

    protected Intent getLaunchIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    protected void updateLastCollection(Notify notify) {
        if ("collection".equals(notify.getType())) {
            // Stores the ID with "keysearch:#" removed, e.g. "keysearch:#summer" becomes "summer";
            // no lowercasing is done here.
            Preferences.getInstance().put("lastCollection", notify.getObjectId().replace("keysearch:#", ""));
        }
    }

    protected int getNotificationIcon() {
        return R.drawable.ic_notify;
    }

    /**
     * The "ntfJob" extra selects between posting the JSON in "ntfJobInfo" and rescheduling the
     * daily job. Returning true reports that the posting task goes on after this method returns;
     * the rescheduling is done by then, so that branch returns false.
     */
    public boolean onStartJob(JobParameters params) {
        Logger.logDebug("onStartJob " + params.getJobId());
        if (params.getExtras().getBoolean("ntfJob")) {
            String infoSetting = params.getExtras().getString("ntfJobInfo");
            new NotificationTask(this, getApplicationContext(), params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, infoSetting);
        } else {
            NotificationScheduler.scheduleDailyJob(getApplicationContext());
            return false;
        }
        return true;
    }

    /**
     * Returning true asks the system to reschedule a job stopped before jobFinished was called.
     */
    public boolean onStopJob(JobParameters params) {
        Logger.logDebug("onStopJob " + params.getJobId());
        return true;
    }
}
