/*
 * Robolectric tests for the rules behind scheduled notifications, each with the local clock set to
 * the time it needs. They cover the posting hours and how a late job moves to the next morning,
 * the bundled weekend window, the schedule formats, and the ids the alarm keeps as sent. notify()
 * builds a test record with id 4100, and each test adds it with whatever schedule it is checking.
 * The delays are read back from the job scheduler or from nextNotify.
 */
package com.obralix.ringtone.forphone;

import android.app.Application;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import com.obralix.ringtone.forphone.model.Notify;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the scheduled notifications rest on, with the local clock set as each needs.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched after NotifyHost.freshProcess, so each test uses the instance in place after that
     * reset.
     */
    private Preferences preferences;

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Before
    public void freshProcess() {
        NotifyHost.freshProcess();
        preferences = Preferences.getInstance();
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(NotifyHost.ZONE);
    }

    @Test
    public void aJobPostsFrom0800To2159AndOneDueLaterMovesTo0801AfterItsDay() {
        NotifyHost.setLocalTime(5, 30);
        NotificationScheduler.scheduleDailyJob(app);
        JobInfo weekend = NotifyHost.notificationJob();
        // Each row gives the hour, the minute and the number of notifications expected: nothing at
        // 07:59 or 22:00, and one at 08:00 and at 21:59.
        int[][] times = {{7, 59, 0}, {8, 0, 1}, {21, 59, 1}, {22, 0, 0}};
        for (int[] time : times) {
            NotifyHost.setLocalTime(time[0], time[1]);
            List<Notification> before = NotifyHost.posted();
            String sent = preferences.getStringOrEmpty("weekendSentIds");
            NotifyHost.run(NotificationJobService.class, weekend);
            // Every run changes weekendSentIds, even when it posts nothing, so this wait ends in
            // both cases.
            AppHost.waitUntil(() -> !preferences.getStringOrEmpty("weekendSentIds").equals(sent));
            assertEquals(time[0] + ":" + time[1], time[2], NotifyHost.posted().size() - before.size());
        }

        NotificationScheduler.addNotification(notify("30m"));
        preferences.put("LastOpenTime", System.currentTimeMillis());
        NotifyHost.setLocalTime(21, 15);
        NotificationScheduler.scheduleDailyJob(app);
        // At 21:15 a 30m schedule falls due within posting hours, so it waits about 29 minutes.
        assertEquals(29, NotifyHost.job(4100).getMinLatencyMillis() / 60000.0, 1);
        app.getSystemService(JobScheduler.class).cancel(4100);
        NotifyHost.setLocalTime(21, 45);
        NotificationScheduler.scheduleDailyJob(app);
        // At 21:45 the due time would pass 22:00, so the job must wait about 10 h 15 min, until
        // the next morning.
        assertEquals(10 * 60 + 15, NotifyHost.job(4100).getMinLatencyMillis() / 60000.0, 1);

        // Due tomorrow at 22:29, it moves to the morning after that.
        app.getSystemService(JobScheduler.class).cancel(4100);
        preferences.putStringSet("storageNotifies", new HashSet<String>());
        NotificationScheduler.addNotification(notify("1d"));
        NotifyHost.setLocalTime(22, 30);
        preferences.put("LastOpenTime", System.currentTimeMillis());
        NotificationScheduler.scheduleDailyJob(app);
        // From 22:30, 24 hours to tomorrow's 22:30 plus 9 h 31 min to 08:01 gives 33 h 31 min.
        assertEquals(24 * 60 + 9 * 60 + 31, NotifyHost.job(4100).getMinLatencyMillis() / 60000.0, 1);
    }

    /**
     * At 05:30 the weekend is always still ahead. The job run outside the posting hours shows
     * nothing but counts as sent.
     */
    @Test
    public void theBundledWeekendNotificationIsDueFriday17To20ElseSaturday6To9AndOnceAWeek() {
        NotifyHost.setLocalTime(5, 30);
        NotificationScheduler.scheduleDailyJob(app);
        JobInfo weekend = NotifyHost.notificationJob();
        assertEquals(2001, weekend.getId());
        Calendar due = Calendar.getInstance();
        boolean saturday = due.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        due.add(Calendar.MINUTE, (int) (weekend.getMinLatencyMillis() / 60000));
        int hour = due.get(Calendar.HOUR_OF_DAY);
        // On a Saturday the job must fall due between 06:00 and 09:59 that day. On any other day
        // it falls due on Friday between 17:00 and 20:59, always within a week.
        assertEquals(saturday ? Calendar.SATURDAY : Calendar.FRIDAY, due.get(Calendar.DAY_OF_WEEK));
        assertTrue(String.valueOf(hour), saturday ? hour >= 6 && hour <= 9 : hour >= 17 && hour <= 20);
        assertTrue(weekend.getMinLatencyMillis() < 7 * 24 * 3600000L);

        NotifyHost.run(NotificationJobService.class, weekend);
        AppHost.waitUntil(() -> !preferences.getStringOrEmpty("weekendSentIds").isEmpty());
        NotificationScheduler.scheduleDailyJob(app);
        // Once weekendSentIds is set, rescheduling that same week must leave no notification job.
        assertNull(NotifyHost.notificationJob());
    }

    @Test
    public void schedulesCountFromTheLastOpenOrNameAnHourOrAWeekday() {
        NotifyHost.setLocalTime(10, 30);
        String[] days = {"su", "mo", "tu", "we", "th", "fr", "sa"};
        // With Calendar.SUNDAY as 1, days[weekday - 1] names today and days[weekday % 7] names
        // tomorrow.
        int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // local hour, schedule, last open (minutes ago), minutes until due (less the minute the
        // clock may have begun, except for weekdays; null: not due)
        Object[][] cases = {{10, "30m", 10, 20}, {10, "2h", 10, 110}, {10, "1d", 10, 1430},
                {10, "at9", 10, 1380}, {8, "at9", 10, 60},
                {10, days[weekday - 1], 22 * 60, 125}, {10, days[weekday % 7], 10, null}};
        for (Object[] c : cases) {
            NotifyHost.setLocalTime((Integer) c[0], 30);
            // The stored notifications are emptied each time so 4100 is the only record added.
            preferences.putStringSet("storageNotifies", new HashSet<String>());
            NotificationScheduler.addNotification(notify((String) c[1]));
            preferences.put("LastOpenTime", System.currentTimeMillis() - (Integer) c[2] * 60000L);
            Notify next = NotificationScheduler.nextNotify(app);
            if (c[3] == null) {
                // A schedule naming tomorrow must not make 4100 the next notify.
                assertTrue(next == null || !next.getId().equals("4100"));
            } else {
                // getTime holds the minutes until due. The tolerance is one minute, except none
                // for weekdays. The schedule must come back unchanged as the time origin.
                assertEquals((String) c[1], (Integer) c[3], Long.parseLong(next.getTime()), Arrays.asList(days).contains(c[1]) ? 0 : 1);
                assertEquals(c[1], next.getTimeOrigin());
            }
        }
    }

    /**
     * Below API 23: the alarm shows the first notification that is neither sent (idSentList) nor
     * today's last; only the welcome (id 1000) is kept as sent, also when the list is cut back.
     */
    @Test
    public void theAlarmLeavesOutKnownIdsAndShowsTheWelcomeOnce() {
        // NotifyService is started once, and the same alarm is fired each time.
        Robolectric.buildService(NotifyService.class).create().startCommand(0, 1);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(alarm());
        }
        assertEquals(Arrays.asList("Welcome! Find a new ringtone today", "Try our bright flashlight",
                "Your weekend ringtone picks"), shown);
        assertEquals(Collections.singleton("1000"), preferences.getStringSetOrEmpty("idSentList"));

        for (int i = 0; i < 10; i++) {
            // Ten ids, from 500 to 509, are marked sent so the later cut-back has entries to drop.
            AlarmNotification.markSent("50" + i);
        }
        NotifyHost.setLocalTime(23, 0);
        NotifyHost.fireAlarm();
        // The 23:00 alarm must cut idSentList back to the welcome id alone.
        AppHost.waitUntil(() -> preferences.getStringSetOrEmpty("idSentList").size() == 1);
        assertEquals(Collections.singleton("1000"), preferences.getStringSetOrEmpty("idSentList"));
        NotifyHost.setLocalTime(10, 30);
        // The flashlight id was never kept as sent, so it is shown again.
        assertEquals("Try our bright flashlight", alarm());
    }

    private static String alarm() {
        // Fires the alarm once and returns the text of the notification that alarm posted.
        List<Notification> before = NotifyHost.posted();
        NotifyHost.fireAlarm();
        return NotifyHost.text(NotifyHost.nextPosted(before));
    }

    private static Notify notify(String schedule) {
        // The record has type normal, country OT and a search object, and only its schedule varies
        // between calls.
        return new Notify().setId("4100").setType("normal").setName("APP_NAME").setDescription("New ringtones")
                .setObjectId("keysearch:new").setCountries("OT").setTime(schedule);
    }
}
