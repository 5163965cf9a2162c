/*
 * Test helper that plays the device around the app's notification jobs. It clears the app's static
 * notification state, moves the local wall clock by swapping the default time zone, and registers
 * a launcher that takes badge broadcasts. It then reads pending jobs, alarms, posted notifications
 * and badge counts from Robolectric's shadows. A test calls freshProcess first, finds a job with
 * job or notificationJob, runs it with run or fireAlarm, and reads the outcome with nextPosted,
 * text and badgeCounts. Every call reads shared process state: the application's system services
 * and the default TimeZone.
 */
package com.obralix.ringtone.forphone;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The host's side of the notification jobs: the system's JobScheduler, AlarmManager and
 * NotificationManager under Robolectric, the launcher's badge, and the local wall clock.
 */
final class NotifyHost {
    /**
     * Read once, when the class is first loaded, so it holds the zone that was in force before the
     * first setLocalTime call replaces the default.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private NotifyHost() {
    }

    /**
     * A fresh process: the app's in-memory notification state is empty, the local clock reads
     * 10:30 and a launcher takes badge counts.
     */
    static void freshProcess() {
        // These statics would otherwise keep what an earlier test left in them, so each is put
        // back to an empty or zero value before the test runs.
        ReflectionHelpers.setStaticField(AlarmNotification.class, "lastNotifyKey", "");
        ReflectionHelpers.setStaticField(AlarmNotification.class, "openedNotifyIds", new HashSet<String>());
        ReflectionHelpers.setStaticField(AlarmNotification.class, "notifyCount", 0);
        ReflectionHelpers.setStaticField(NotificationJobService.class, "notificationCount", 0);
        setLocalTime(10, 30);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = launcher.resolvePackageName = "launcher";
        launcher.activityInfo.name = "launcher.BadgeReceiver";
        // Makes the badge action resolve to a receiver in Robolectric's package manager; without
        // this entry, a query for that action finds no launcher.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(BADGE), launcher);
        // Blocks until the app's start-up load has written the collection cache preference, so
        // jobs that read it see real data.
        AppHost.waitUntil(() -> !Preferences.getInstance().getString("collection_cache_data", "").isEmpty());
    }

    /**
     * The app reads wall time through Calendar.getInstance(): a default time zone chosen so that
     * now reads hour:minute sets the local clock (the instant stays the real one).
     */
    static void setLocalTime(int hour, int minute) {
        long day = 86400000L;
        // The target time of day in ms minus the current UTC time of day, wrapped into [0, day).
        // Example: UTC 22:00 is 79,200,000 and the target 10:30 is 37,800,000, which gives
        // floorMod(-41,400,000) = 45,000,000.
        long offset = Math.floorMod((hour * 60L + minute) * 60000L - System.currentTimeMillis() % day, day);
        // Offsets of half a day or more are shifted down a day to keep them within ±12 h. In the
        // example, 45,000,000 becomes -41,400,000 (-11:30), so 22:00 UTC reads 10:30. Seconds are
        // included, so the clock reads exactly hour:minute:00 at this instant.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "local"));
    }

    static List<JobInfo> jobs() {
        return RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    static JobInfo job(int id) {
        for (JobInfo job : jobs()) {
            if (job.getId() == id) {
                return job;
            }
        }
        // Null when no pending job has this id.
        return null;
    }

    /** The pending job that posts a notification (extra ntfJob), if any. */
    static JobInfo notificationJob() {
        for (JobInfo job : jobs()) {
            // getBoolean defaults to false, so jobs without the extra are skipped; the first match
            // wins.
            if (job.getExtras().getBoolean("ntfJob")) {
                return job;
            }
        }
        return null;
    }

    /**
     * Runs the job as the system does when it is due; returns its service, which the system counts
     * as finished once it calls jobFinished, or at once when onStartJob returns false.
     */
    static JobService run(Class<? extends JobService> service, JobInfo job) {
        // JobParameters has no public constructor, so it is built reflectively. The argument list
        // must match the constructor of the SDK the tests run on, or the call fails. Only the
        // job's id and extras are carried over.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class,
                from(IBinder.class, null), from(String.class, null), from(int.class, job.getId()),
                from(PersistableBundle.class, job.getExtras()), from(Bundle.class, null), from(ClipData.class, null),
                from(int.class, 0), from(boolean.class, false), from(boolean.class, false), from(boolean.class, false),
                from(Uri[].class, null), from(String[].class, null), from(Network.class, null));
        // create() runs the service's onCreate before the job starts, as the system does.
        JobService running = Robolectric.buildService(service).create().get();
        // A false return means the work finished inside onStartJob, so the job is finished here on
        // the service's behalf.
        if (!running.onStartJob(params)) {
            running.jobFinished(params, false);
        }
        return running;
    }

    /** Fires the next alarm the app set, as AlarmManager does when it is due. */
    static void fireAlarm() {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
    }

    static List<Notification> posted() {
        // Copied, so a snapshot held by the caller does not change when later notifications are
        // posted.
        return new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(NotificationManager.class)).getAllNotifications());
    }

    /** Waits for the next notification and returns it. */
    static Notification nextPosted(List<Notification> before) {
        AppHost.waitUntil(() -> posted().size() > before.size());
        List<Notification> now = posted();
        // Removes the notifications that were already present; if more than one is new, the first
        // remaining in list order is returned.
        now.removeAll(before);
        return now.get(0);
    }

    static String text(Notification notification) {
        // String.valueOf turns a missing big text into the string "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }

    /** The counts the app sent to the launcher's badge, oldest first. */
    static List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BADGE.equals(intent.getAction())) {
                // A badge broadcast without the count extra shows up as -1.
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }
}
