/*
 * Robolectric tests that follow the scheduled notifications end to end. Launching the start screen
 * fetches collection notifications from the local content server and schedules the jobs. The tests
 * then run those jobs, fire the alarm started by NotifyService and tap what gets posted. Schedules
 * count from the LastOpenTime preference, so the job test moves that value back to make each job
 * due instead of moving the clock. State lives in the Preferences instance, the job scheduler and
 * the posted notifications; NotifyHost.freshProcess clears it before each test, and the default
 * time zone is put back after each one.
 */
package com.obralix.ringtone.forphone;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobService;
import android.content.Intent;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Notify;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scheduled notifications, from the start screen, the jobs and alarms firing, and a tap on
 * what they post, against the local content server.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Text of the first notification the alarm posts, shared by two tests.
     */
    private static final String WELCOME = "Welcome! Find a new ringtone today";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Before
    public void freshProcess() {
        NotifyHost.freshProcess();
    }

    @After
    public void restoreClock() {
        // Puts the default time zone back so a local time set in one test cannot carry into the
        // next.
        TimeZone.setDefault(NotifyHost.ZONE);
    }

    @Test
    public void theStartScreenBuildsTheCollectionNotificationsAndSchedulesTheJobs() {
        AppHost.launch();
        // A long idle gives the launch's server fetch and job scheduling time to finish.
        AppHost.idle(Duration.ofSeconds(20));

        // Records are separated by ";" and fields by ",". Each record keeps its schedule as
        // written, such as 30m, 2h or 1d.
        assertEquals("3101,#romantic,Romantic,Romantic ringtones for you,30m,all;"
                        + "3102,#christmas,Christmas,Christmas ringtones are here,2h,all;3103,#iphone,iPhone,iPhone ringtones,1d,all",
                Preferences.getInstance().getStringOrEmpty("storageCollectionNotifies"));
        // Job 60001 is the daily job. Its delay must land on the next weekday between 00:05 and
        // 00:57. today % 7 + 1 wraps Saturday (7) to Sunday (1).
        Calendar daily = Calendar.getInstance();
        int today = daily.get(Calendar.DAY_OF_WEEK);
        daily.add(Calendar.MILLISECOND, (int) NotifyHost.job(60001).getMinLatencyMillis());
        assertEquals(today % 7 + 1, daily.get(Calendar.DAY_OF_WEEK));
        assertEquals(0, daily.get(Calendar.HOUR_OF_DAY));
        assertTrue(daily.get(Calendar.MINUTE) >= 5 && daily.get(Calendar.MINUTE) <= 57);
        // The next notification is the 30m collection, due in about 29 minutes with a tolerance of
        // one. Its Notify travels as JSON in the ntfJobInfo extra.
        JobInfo next = NotifyHost.notificationJob();
        assertEquals(123456, next.getId());
        assertEquals(29, next.getMinLatencyMillis() / 60000.0, 1);
        Notify notify = new Gson().fromJson(next.getExtras().getString("ntfJobInfo"), Notify.class);
        assertEquals("Romantic ringtones for you", notify.getName());
        assertEquals("Listen to the Romantic ringtones now", notify.getDescription());
        // Job 0 is the online job, which must run one hour later.
        JobInfo online = NotifyHost.job(0);
        assertEquals(NotificationOnlineJobService.class.getName(), online.getService().getClassName());
        assertEquals(60 * 60000L, online.getMinLatencyMillis());
    }

    /**
     * Each job runs when it is due: the clock (the last open the schedules count from) is moved on
     * by the job's minutes first. Each run ends finished; a sent collection's record is gone.
     */
    @Test
    public void theJobsPostTheServersAndTheBundledNotificationsAndReschedule() {
        Preferences preferences = Preferences.getInstance();
        preferences.put("LastOpenTime", System.currentTimeMillis());
        // Before Saturday 06:00 the bundled weekend notification is always still due this week.
        NotifyHost.setLocalTime(5, 30);
        NotificationScheduler.scheduleDailyJob(app);
        NotifyHost.setLocalTime(10, 30);
        // Each step gives the job id expected next and the text it must post. Id "0" runs the
        // online job instead, and a null text means the job posts nothing and starts an activity.
        String[][] steps = {{"2001", "New ringtones for your weekend"}, {"0", null}, {"1000", WELCOME},
                {"123456", "Listen to the Romantic ringtones now"}, {"4002", "Try our bright flashlight"},
                {"4006", null}, {"4003", "Your weekend ringtone picks"}};
        for (String[] step : steps) {
            if (step[0].equals("0")) {
                JobService online = NotifyHost.run(NotificationOnlineJobService.class, NotifyHost.job(0));
                // The online job fetches the server's notifications into storageNotifies. The loop
                // waits for all four entries and for the job to finish.
                AppHost.waitUntil(() -> preferences.getStringSetOrEmpty("storageNotifies").size() == 4);
                AppHost.waitUntil(() -> shadowOf(online).getIsJobFinished());
                continue;
            }
            // When no notification job is pending, running the daily job must schedule the next
            // one and finish.
            if (NotifyHost.notificationJob() == null) {
                assertTrue(shadowOf(NotifyHost.run(NotificationJobService.class, NotifyHost.job(60001))).getIsJobFinished());
            }
            JobInfo job = NotifyHost.notificationJob();
            assertEquals(step[0], String.valueOf(job.getId()));
            Notify notify = new Gson().fromJson(job.getExtras().getString("ntfJobInfo"), Notify.class);
            // For any schedule not based on a weekday, LastOpenTime moves back by the notify's
            // minutes plus one, so the job is due. For example, a time of 30 moves it back 31
            // minutes.
            if (!notify.getTimeOrigin().startsWith("Week")) {
                preferences.put("LastOpenTime", preferences.getLong("LastOpenTime", 0L) - (Long.parseLong(notify.getTime()) + 1) * 60000);
            }
            List<Notification> before = NotifyHost.posted();
            JobService service = NotifyHost.run(NotificationJobService.class, job);
            // The wait ends once the job's id is held by a new JobInfo, which shows that the run
            // has rescheduled it.
            AppHost.waitUntil(() -> NotifyHost.job(job.getId()) != job);
            AppHost.waitUntil(() -> shadowOf(service).getIsJobFinished());
            // After a collection is sent, its romantic record must be gone from storage.
            if (notify.getType().equals("collection")) {
                assertFalse(preferences.getStringOrEmpty("storageCollectionNotifies").contains(",#romantic,"));
            }
            if (step[1] == null) {
                // The silent step opens the splash with the christmas search key and posts
                // nothing.
                assertEquals(Arrays.asList(".SplashActivity christmas"), started());
                assertEquals(before.size(), NotifyHost.posted().size());
            } else {
                Notification posted = NotifyHost.nextPosted(before);
                assertEquals(step[1], NotifyHost.text(posted));
                assertEquals("newring2020_notify_channel", posted.getChannelId());
            }
        }
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("newring2020_notify_channel"));
        // Each of the five posts raises the badge by one.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), NotifyHost.badgeCounts());
        // With nothing left to send, the daily run schedules no notification job but keeps its
        // own.
        NotifyHost.run(NotificationJobService.class, NotifyHost.job(60001));
        assertNull(NotifyHost.notificationJob());
        assertNotNull(NotifyHost.job(60001));
    }

    /**
     * Only API 35 runs here, so the receiver takes the API 23+ branch; the service it starts below
     * API 23 is started directly.
     */
    @Test
    public void atBootTheDailyJobIsScheduledAndBelowApi23TheAlarmPostsAndOpens() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle(Duration.ofMillis(100));
        // The boot broadcast alone must schedule the daily job.
        assertNotNull(NotifyHost.job(60001));

        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The alarm must fire about two minutes from now, give or take five seconds, and repeat
        // every hour.
        assertEquals(120000, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
        assertEquals(60 * 60000L, alarm.interval);
        List<Notification> before = NotifyHost.posted();
        NotifyHost.fireAlarm();
        assertEquals(WELCOME, NotifyHost.text(NotifyHost.nextPosted(before)));
        assertEquals(Arrays.asList(1), NotifyHost.badgeCounts());

        // From 03:00 to 05:59 the server's "open" notifications act without showing anything.
        NotifyHost.setLocalTime(4, 0);
        NotifyHost.fireAlarm();
        List<String> opened = new ArrayList<>();
        // addAll returns true only once something was added, so the wait collects the first batch
        // of started activities.
        AppHost.waitUntil(() -> opened.addAll(started()));
        assertEquals(Arrays.asList("market://details?id=com.example.alarmclock"), opened);
        // Only the welcome was added to the posted notifications, so the 04:00 alarm posted
        // nothing.
        assertEquals(before.size() + 1, NotifyHost.posted().size());
    }

    @Test
    public void aTapOpensTheSplashWithTheNotificationsExtras() {
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        List<Notification> before = NotifyHost.posted();
        NotifyHost.fireAlarm();
        Notification welcome = NotifyHost.nextPosted(before);
        before = NotifyHost.posted();
        NotifyHost.fireAlarm();
        Notification flashlight = NotifyHost.nextPosted(before);
        // The badge count must be 1 after the second post.
        assertEquals(Integer.valueOf(1), last(NotifyHost.badgeCounts()));

        // A tap is replayed by starting the saved intent of the notification's content intent.
        // Following the splash must reach the search screen with the "love" key and clear the
        // badge.
        AppHost.follow(AppHost.start(shadowOf(welcome.contentIntent).getSavedIntent()));
        assertTrue(started().contains(".SearchActivity love"));
        assertEquals(Integer.valueOf(0), last(NotifyHost.badgeCounts()));

        AppHost.start(shadowOf(flashlight.contentIntent).getSavedIntent());
        // The 1.5 s idle lets the splash finish its delayed start.
        AppHost.idle(Duration.ofMillis(1500));
        assertEquals(Arrays.asList("market://details?id=com.example.flashlight", ".StartActivity null"), started());
        // Both tapped notifications' ids end up in idSentList.
        assertEquals(new HashSet<>(Arrays.asList("1000", "4002")), Preferences.getInstance().getStringSetOrEmpty("idSentList"));
    }

    /** The activities started since the last look, newest first: class and search key, or the address. */
    private List<String> started() {
        List<String> started = new ArrayList<>();
        // Drains the started-activity queue until it returns null, so each call sees only starts
        // since the last one. An intent with no component is recorded by its data string.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent.getComponent() == null ? intent.getDataString()
                    : intent.getComponent().getShortClassName() + " " + intent.getStringExtra("onSearchKey"));
        }
        return started;
    }

    private static Integer last(List<Integer> values) {
        // Fails with an exception on an empty list.
        return values.get(values.size() - 1);
    }
}
