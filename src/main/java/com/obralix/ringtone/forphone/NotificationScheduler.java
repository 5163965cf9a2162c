/*
 * Picks the next local notification and schedules it with JobScheduler. Candidates come from two
 * stores: "storageCollectionNotifies", which holds ';'-separated comma records (id, #hashtag,
 * name, title, timing code, countries), and "storageNotifies", a set of Notify JSON strings.
 * nextNotify converts each timing code to minutes through computeDelay and keeps the soonest,
 * otherwise a weekend default. scheduleDailyJob re-creates job 60001 for just after midnight and,
 * when notifications are on, schedules the chosen notify plus an online job. processAfterSent
 * cancels the fired job, drops or marks its record and, except for welcome and weekend, calls
 * scheduleDailyJob again.
 */
package com.obralix.ringtone.forphone;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Notify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NotificationScheduler {
	/**
	 * Adds 0 to 3 hours, so randomHour(17) gives 17 to 20.
	 */
	private static int randomHour(int hour){
		return new Random().nextInt(4) + hour;
	}

	/**
	 * Whole minutes from now until dateTime, truncated toward zero and negative for past times.
	 */
	private static long minutesUntil(long dateTime){
		return (dateTime - System.currentTimeMillis())  / (60*1000);
	}

	/**
	 * Returns the minutes from now until a notify with this timing code should fire; 0 or less
	 * means it is not scheduled. A code whose number does not parse throws NumberFormatException
	 * out to the caller.
	 */
	private static long computeDelay(long lastOpenTime, String timeOrigin){
		long delayTime = 0;
		String week = "su,mo,tu,we,th,fr,sa";
		if(week.contains(timeOrigin.toLowerCase())) {
			Calendar ca = Calendar.getInstance();
			// Calendar.SUNDAY is 1, so the list index is shifted by one
			if (ca.get(Calendar.DAY_OF_WEEK) == Arrays.asList(week.split(",")).indexOf(timeOrigin.toLowerCase()) + 1) {
				// Weekday codes only fire on their own day. If the app was last opened at a later
				// hour than now, the wait runs to that hour plus 5 minutes: opened at 20h with now
				// 18h gives (20-18)*60+5 = 125. Minutes within the hour are ignored.
				int currentHour = ca.get(Calendar.HOUR_OF_DAY);
                Calendar ca2 = Calendar.getInstance();
                ca2.setTimeInMillis(lastOpenTime);
                int openHour = ca2.get(Calendar.HOUR_OF_DAY);
                if(openHour >= currentHour){
                    delayTime = (openHour - currentHour) * 60 + 5;
                }else {
                    // Before 6h the wait runs to about 6h plus 5 minutes. From 22h on, delayTime
                    // stays 0, so the notify is skipped.
                    if(currentHour < 6){
                        delayTime = (6 - currentHour) * 60 + 5;
                    }else if(currentHour < 22){
                        // nếu current giờ có mở open app lên, delay lên 5 phút
                        delayTime = 5;
                    }
                }
			}
		}else {
			// Interval codes: "30m" is 30 minutes, "2h" is 120, "1d" is 1440 and "1w" is 10080.
			if(timeOrigin.contains("m")){
				delayTime = Long.valueOf(timeOrigin.replace("m", ""));
			}
			if(timeOrigin.contains("h")){
				delayTime = Long.valueOf(timeOrigin.replace("h", ""))*60;
			}
			if(timeOrigin.contains("d")){
				delayTime = Long.valueOf(timeOrigin.replace("d", ""))*60*24;
			}
			if(timeOrigin.contains("w")){
				delayTime = Long.valueOf(timeOrigin.replace("w", ""))*60*24*7;
			}
			// "atN" targets hour N today, or tomorrow once that hour has passed. The current
			// minutes and seconds are kept, so "at9" at 10:20 gives tomorrow 9:20, about 1380
			// minutes away, and at 9:20 itself the delay is 0.
			if(timeOrigin.contains("at")) {
				int hour = Integer.valueOf(timeOrigin.replace("at", ""));

                Calendar ca = Calendar.getInstance();
                if(ca.get(Calendar.HOUR_OF_DAY) > hour) {
                    ca.add(Calendar.DATE, 1);
                }
                ca.set(Calendar.HOUR_OF_DAY, hour);
                delayTime = minutesUntil(ca.getTimeInMillis());
			}else {
                // Interval codes count from the last open, not from now: "2h" with the app opened
                // 30 minutes ago leaves 90. Once the interval has elapsed, 0 is returned.
                long remainingDelay = minutesUntil(lastOpenTime + delayTime * 60 * 1000);
                if(remainingDelay > 0)
                    return remainingDelay;
                return 0;
            }
		}

		return delayTime;
	}

	/**
	 * Gathers each candidate whose delay is positive, with time set to that delay in minutes and
	 * timeOrigin set to its code, and returns the soonest. Null means no collection, stored or
	 * weekend notify applies.
	 */
	public static Notify nextNotify(Context context) {
	    Preferences p = Preferences.getInstance();
	    // With no stored open time, intervals count from now.
	    long lastOpenTime = p.getLong("LastOpenTime", System.currentTimeMillis());
	    List<Notify> notifies = new ArrayList<>();

        String listCollectionNotifies = p.getStringOrEmpty("storageCollectionNotifies");
        if(!listCollectionNotifies.isEmpty()){
            String[] listNotifies = listCollectionNotifies.split(";");
            // When a country template exists, each record uses the template's name as a fallback
            // title. It also uses the template's description, with "ABC" replaced by the record's
            // name field.
            Notify ntf = DefaultDataLoader.getNotifyForCountry(context);
            if(ntf != null){
                String defaultMsg = ntf.getName();
                for (String ntfObjs : listNotifies) {
                    String[] ntfObj = ntfObjs.split(",");
                    // Records need six fields. Index 4 is the timing code, and index 5 holds "all"
                    // or country codes matched against the lowercased device country.
                    if (ntfObj.length >= 6) {
                        String countries = ntfObj[5];
                        if (countries.equals("all") || countries.contains(p.getCountry().toLowerCase())) {
                            String timeOrigin = ntfObj[4];
                            long delayTime = computeDelay(lastOpenTime, timeOrigin);
                            if(delayTime > 0) {
                                Notify tmp = new Notify(ntf);
                                // All collection candidates share id "123456", which becomes the
                                // job id, so canCreateJob cancels any pending collection job
                                // before a new one is scheduled. The "#hashtag" field gets
                                // "keysearch:" in front as the objectId.
                                tmp.setId("123456")
                                    .setTime(String.valueOf(delayTime)).setTimeOrigin(timeOrigin)
                                    .setName(TextUtils.isEmpty(ntfObj[3])? defaultMsg:ntfObj[3]).setCountries(p.getCountry().toUpperCase())
                                    .setDescription(ntf.getDescription().replace("ABC",  ntfObj[2]))
                                    .setType("collection").setObjectId("keysearch:" + ntfObj[1]);

                                notifies.add(tmp);
                            }
                        }
                    }
                }
            }else{
                // Without a template, the record's title field serves as both name and
                // description.
                for (String ntfObjs : listNotifies) {
                    String[] ntfObj = ntfObjs.split(",");
                    if (ntfObj.length >= 6) {
                        String countries = ntfObj[5];
                        if (countries.equals("all") || countries.contains(p.getCountry().toLowerCase())) {
                            String timeOrigin = ntfObj[4];
                            long delayTime = computeDelay(lastOpenTime, timeOrigin);
                            if(delayTime > 0) {
                                Notify ntf2 = new Notify();
                                ntf2.setId("123456")
                                        .setTime(String.valueOf(delayTime)).setTimeOrigin(timeOrigin)
                                        .setName(ntfObj[3]).setCountries(p.getCountry().toUpperCase())
                                        .setDescription(ntfObj[3])
                                        .setType("collection").setObjectId("keysearch:" + ntfObj[1]);

                                notifies.add(ntf2);
                            }
                        }
                    }
                }
            }
        }

        Set<String> listNtf = p.getStringSetOrEmpty("storageNotifies");
        if(!listNtf.isEmpty()) {
            Iterator<String> storedIt = listNtf.iterator();
            while (storedIt.hasNext()) {
                // A stored notify's time field holds its timing code. The code moves to timeOrigin
                // and time becomes the computed minutes, which the comparator sorts on.
                Notify notify = new Gson().fromJson(storedIt.next(), Notify.getGsonType());
                long delayTime = computeDelay(lastOpenTime, notify.getTime());
                if(delayTime > 0) {
                    notifies.add(notify.setTimeOrigin(notify.getTime()).setTime(String.valueOf(delayTime)));
                }
            }
        }

        Logger.logDebug("notifies " + notifies);

        if(!notifies.isEmpty()) {
            // Collections.sort is stable, so on equal delays the collection candidates, added
            // first, come before stored ones.
            Collections.sort(notifies, new NotifyTimeComparator(true));
            return notifies.get(0);
        }

        // fall back to the weekend notify if it was not sent this week
        Notify currentNotify = null;
        // Only the first weekend-typed default is considered, because both paths leave the loop
        // after it.
        List<Notify> defaultNotifies = DefaultDataLoader.getNotifies(context);
		for(Notify ntf2: defaultNotifies){
            if("weekend".equals(ntf2.getType())){
                String weekIds = p.getStringOrEmpty("weekendSentIds");
                // The stored keys each follow a comma, so a key is matched whole: week 1 of
                // 2026 ("20261") is not found in week 10's "202610".
                if(!(weekIds + ",").contains("," + currentWeekKey() + ",")){
                    currentNotify = ntf2;
                    currentNotify.setType("weekend");
                    Calendar cal = Calendar.getInstance();
                    // The target is this calendar week's Friday between 17h and 20h; if that has
                    // passed, Saturday between 6h and 9h; if that has passed too, nothing is
                    // returned. The minute stays at the current one.
                    cal.set(Calendar.HOUR_OF_DAY, randomHour(17));
                    cal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    // timeOrigin takes the Friday's week number even when Saturday ends up chosen.
                    currentNotify.setTimeOrigin("Week" + cal.get(Calendar.WEEK_OF_YEAR));
                    if(cal.getTimeInMillis() <= System.currentTimeMillis()){
                        cal = Calendar.getInstance();
                        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        cal.set(Calendar.HOUR_OF_DAY, randomHour(6));
                        if(cal.getTimeInMillis() <= System.currentTimeMillis()) {
                            currentNotify = null;
                            break;
                        }
                    }

                    // time becomes the minutes from now until the chosen moment, the same unit the
                    // other candidates use.
                    currentNotify.setTime(String.valueOf(minutesUntil(cal.getTimeInMillis())));

                    break;
                }
                break;
            }
		}

        return currentNotify;
    }

    /**
     * Year followed by the unpadded week number, so week 5 of 2026 gives "20265".
     */
    private static String currentWeekKey(){
        Calendar ca = Calendar.getInstance();

        return String.valueOf(ca.get(Calendar.YEAR)) + ca.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns a new list that starts at index and wraps around: [A,B,C,D] with index 2 becomes
     * [C,D,A,B]. An index of 0 or less, or past the end, returns the same list.
     */
    private static List<Collection> rotateFrom(List<Collection> list, int index) {
        if(index > 0 && !list.isEmpty() && index < list.size()) {
            List<Collection> newList = new ArrayList<>(list.subList(index, list.size()));
            newList.addAll(list.subList(0, index));
            return newList;
        }

        return list;
    }

	/**
	 * The id must parse as an int, and any exception is logged rather than thrown. It only acts on
	 * API 23 and above.
	 */
	private static void cancelJob(Context context, String notifyId){
		try {
            Logger.logDebug("cancelJob jobId: " + notifyId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
				jobScheduler.cancel(Integer.valueOf(notifyId));
			}
		}catch(Exception e){
			Logger.logError(e);
		}
	}

	/**
	 * Cancels the fired job first, then updates the store its type uses, so the sent notify is not
	 * picked again.
	 */
	public static void processAfterSent(Context context, String notifyId, String type, String objectId){
        Logger.logDebug("processAfterSent rm: " + notifyId + " type " + type);

        cancelJob(context, notifyId);

        try {
            Preferences p = Preferences.getInstance();
            // The welcome and weekend paths log their event and return here, skipping the
            // reschedule below.
            if("welcome".equalsIgnoreCase(type)) {
                p.put("hasWelcome", Boolean.TRUE);
                AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
                return;
            }

            if("weekend".equalsIgnoreCase(type)) {
                String ids = p.getStringOrEmpty("weekendSentIds");
                // Appends ",<weekKey>", the leading-comma form that the weekend check in
                // nextNotify looks for.
                ids += "," + currentWeekKey();
                p.put("weekendSentIds", ids);
                AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
                return;
            }

            if(!"collection".equalsIgnoreCase(type)) {
                Set<String> set = p.getStringSetOrEmpty("storageNotifies");
                for(String n: set){
                    // Removes only the first stored JSON that contains the id in quotes, then
                    // saves the set back.
                    if(n.contains("\""+notifyId+"\"")){
                        set.remove(n);
                        break;
                    }
                }
                p.putStringSet("storageNotifies", set);
            }else{
                // Rebuilds the record list without any record whose hashtag field matches, keeping
                // the rest in order.
                String listCollectionNotifies = p.getStringOrEmpty("storageCollectionNotifies");
                if(!listCollectionNotifies.isEmpty()){
                    List<String> list = new ArrayList<>(Arrays.asList(listCollectionNotifies.split(";")));
                    StringBuilder listNtf = new StringBuilder();
                    for(String item:list){
                        // Every collection notify carries the shared job id, so the sent record is
                        // the one whose hashtag field the object id ("keysearch:#hashtag") names.
                        if(!item.contains("," + objectId.replace("keysearch:", "") + ",")){
                            if(listNtf.length() > 0){
                                listNtf.append(";");
                            }
                            listNtf.append(item);
                        }
                    }
                    p.put("storageCollectionNotifies", listNtf.toString());
                }

            }

        }catch(Exception e){
            Logger.logError(e);
        }


        // Even if the store update threw, the daily job is re-created, and that also schedules the
        // next notify.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scheduleDailyJob(context);
        }

        AnalyticsTracker.getInstance().logEvent(type + "Received", 1);
    }

    /**
     * Orders notifies by time parsed as a long, so each time must be numeric or compare throws
     * NumberFormatException. Ascending puts the shortest delay first.
     */
    protected static class NotifyTimeComparator implements Comparator<Notify> {
        private boolean ascending = true;

        public NotifyTimeComparator(boolean ascending) {

            this.ascending = ascending;
        }

        @Override
        public int compare(Notify o1, Notify o2) throws ClassCastException {

            if (this.ascending)
                return Long.valueOf(o1.getTime()).compareTo(Long.valueOf(o2.getTime()));
            else
                return Long.valueOf(o2.getTime()).compareTo(Long.valueOf(o1.getTime()));
        }
    }

    /**
     * A collection notify carries its whole comma record in description, and one without a comma
     * is ignored. Index 1, lowercased, is the hashtag.
     */
    public static void addNotification(Notify notify){
        Logger.logDebug("addNotification ............. " + notify.getId() + " " + notify.getDescription());

        Preferences p = Preferences.getInstance();
        if("collection".equalsIgnoreCase(notify.getType())){
            String concatNotify = notify.getDescription();
            if(concatNotify.isEmpty() || concatNotify.indexOf(",") < 0){
                return;
            }
            String listCollectionNotifies = p.getStringOrEmpty("storageCollectionNotifies");
            String[] ntfs = listCollectionNotifies.split(";");
            String hashtag = concatNotify.split(",")[1].toLowerCase();
            StringBuilder listNtf = new StringBuilder();
            // Existing records that contain the hashtag anywhere, ignoring case, are dropped and
            // the new record is appended last, which keeps one record per hashtag. Empty segments,
            // such as the one from splitting an empty store, are skipped.
            for(String ntf:ntfs){
                if(ntf.isEmpty() || ntf.toLowerCase().contains(hashtag)){
                    continue;
                }
                if(listNtf.length() > 0){
                    listNtf.append(";");
                }
                listNtf.append(ntf);
            }
            if(listNtf.length() > 0){
                listNtf.append(";");
            }
            listNtf.append(concatNotify);

            p.put("storageCollectionNotifies", listNtf.toString());
        }else{
            // Other types are stored as JSON in a set, so an identical string is kept only once.
            Set<String> set = p.getStringSetOrEmpty("storageNotifies");
            set.add(notify.toString());
            p.putStringSet("storageNotifies", set);
        }
	}

    /**
     * Rebuilds "storageCollectionNotifies" from the collections list and the current scenario,
     * overwriting the store. It writes an empty string when there is no scenario or no collection.
     */
    public static void buildOfflineNotification(boolean buildOffline) {
        Logger.logDebug("buildOfflineNotification .............");
        Preferences p = Preferences.getInstance();
        StringBuilder listCollectionNotifies = new StringBuilder();
        String hashtagCollectionNotifies = p.getStringOrEmpty("sentCollection");
        String lastHashtag = p.getStringOrEmpty("lastCollection");
        List<Collection> ddefault = new ArrayList<>();
        Collection lastCollection = null;
        int lastCollectionIndex = -1;
        // Scenarios are ';'-separated lists of timing codes. The index advances once per call and
        // then stays on the last one: with three scenarios, an unset -1 gives 0, then 1, 2, 2 and
        // so on. When the stored index equals the count, it is reset to the last index, but this
        // call uses no scenario.
        int id = p.getInt("currentIdScenarioNotify", -1);
        String[] schedules = p.getStringOrEmpty("scenario_notify").split(";");
        if(schedules.length > id+1){
            p.put("currentIdScenarioNotify", ++id);
        }else if(id == schedules.length){
            p.put("currentIdScenarioNotify", schedules.length - 1);
        }
        String scenarios = id < schedules.length? schedules[id]:"";
        if(!scenarios.isEmpty()) {
            // Collections whose hashtag appears in "sentCollection" are skipped. The last-sent one
            // is held back, and the position where it would have stood is remembered.
            for (Collection coll : Logger.getCollections()) {
                if (!hashtagCollectionNotifies.isEmpty() && hashtagCollectionNotifies.contains(coll.getHashtag())) {
                    // already sent, skip
                } else if (!lastHashtag.isEmpty() && coll.getHashtag().equals(lastHashtag)) {
                    lastCollection = coll;
                    lastCollectionIndex = ddefault.size();
                } else {
                    ddefault.add(coll);
                }
            }

            // Rotation starts at the collection that followed the last one. For A,B,L,C,D with L
            // last, the list [A,B,C,D] at index 2 becomes [C,D,A,B], and L is added at the end
            // when it is not in "sentCollection".
            ddefault = rotateFrom(ddefault, lastCollectionIndex);
            // nếu last collection chưa đc gửi thì lại add vào cuối cùng
            if((hashtagCollectionNotifies.isEmpty()	// nếu chưa gửi collection nào
                    || !hashtagCollectionNotifies.contains(lastHashtag))
                    && lastCollection != null){
                ddefault.add(lastCollection);
            }
            if (!ddefault.isEmpty()) {
                schedules = scenarios.split(",");
                // The i-th timing code pairs with the i-th collection, and extras on either side
                // go unused. Each record reads id,#hashtag,name,title,code,all.
                for (int i = 0; i < schedules.length; i++) {
                    if (i < ddefault.size()) {
                        Collection coll = ddefault.get(i);
                        if (listCollectionNotifies.length() > 0) {
                            listCollectionNotifies.append(";");
                        }
                        listCollectionNotifies.append(coll.getId())
                                .append(",#").append(coll.getHashtag()).append(",")
                                .append(coll.getName()).append(",").append(coll.getNtfTitle())
                                .append(",").append(schedules[i]).append(",all");
                    }
                }
            }
        }
        p.put("storageCollectionNotifies", listCollectionNotifies.toString());
    }

    /**
     * API 24 and above look the id up directly; earlier versions scan all pending jobs.
     */
    private static boolean hasPendingJob(JobScheduler jobScheduler, int jobId){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return jobScheduler.getPendingJob(jobId) != null;
        } else {
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo job : allPendingJobs) {
                if (job.getId() == jobId) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * A pending job with the same id blocks types other than weekend and collection, so they keep
     * their schedule. Weekend and collection jobs are cancelled and replaced instead.
     */
    private static boolean canCreateJob(JobScheduler jobScheduler, Notify ntf){
        int jobId = Integer.parseInt(ntf.getId());
        if(hasPendingJob(jobScheduler, jobId)){
            if(!"weekend".equals(ntf.getType()) && !"collection".equals(ntf.getType())){
                return false;
            }

            jobScheduler.cancel(jobId);
        }
        return true;
    }


    /**
     * Re-creates job 60001 for tomorrow just after midnight. If notifications are enabled, it then
     * schedules the next notify and the online job. Any exception, including a bad timing code
     * from nextNotify, is logged here.
     */
    public static void scheduleDailyJob(Context context) {
        try {
            ComponentName myJobService = new ComponentName(context, NotificationJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(60001, myJobService);

            // run tomorrow at a random minute between 00:05 and 00:57
            int randomMinute = new Random().nextInt(53) + 5;
            Calendar ca = Calendar.getInstance();
            ca.add(Calendar.DATE, 1);
            ca.set(Calendar.HOUR_OF_DAY, 0);
            ca.set(Calendar.MINUTE, randomMinute);
            long delay = ca.getTimeInMillis() - System.currentTimeMillis();
            builder.setMinimumLatency(delay);
            //set deadline with 30s
            builder.setOverrideDeadline(delay + 30000L);

            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            // Both branches schedule the job; only a first-time creation logs the "DailyJob"
            // event.
            if(hasPendingJob(jobScheduler, 60001)){
                // remove the old job
                jobScheduler.cancel(60001);
                // re create DailyJob
                jobScheduler.schedule(builder.build());
            }else{
                jobScheduler.schedule(builder.build());
                AnalyticsTracker.getInstance().logEvent("DailyJob", 1);
            }
            if(Preferences.getInstance().isOnNotify()) {
                scheduleNotification(context);
				scheduleOnlineJob(context);
            }
        }catch(Exception e){
            Logger.logError(e);
        }
    }

    /**
     * Schedules the chosen notify under its own id, with its delay in minutes taken from its time
     * field.
     */
    private static void scheduleNotification(Context context) {
        Notify ntf = nextNotify(context);
        if(ntf == null) {
            Logger.logDebug("notify is NULL");
            return;
        }
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        boolean isCreateJob = canCreateJob(jobScheduler, ntf);
        if(!isCreateJob) {
            Logger.logDebug("isCreateJob is FALSE");
            return;
        }

        long delayMinute = Long.valueOf(ntf.getTime());
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.MINUTE, Integer.valueOf(ntf.getTime()));

        // Times landing at 22:00 or later move to 08:01 the day after the one they land on.
        if(ca.get(Calendar.HOUR_OF_DAY) > 21) {
            /*
             * gửi vào 8-9h sáng hôm sau
             */
            Calendar ca2 = (Calendar) ca.clone();
            // For example, at 21:00 a 120-minute delay lands at 23:00, so it moves to 08:01 the
            // next day, about 661 minutes away. A landing just after midnight has hour 0 and is
            // kept.
            ca2.add(Calendar.DATE, 1);
            ca2.set(Calendar.HOUR_OF_DAY, 8);
            ca2.set(Calendar.MINUTE, 1);
            delayMinute = (ca2.getTimeInMillis() - System.currentTimeMillis()) / (60*1000);
        }
        Logger.logDebug("Schedule Job for ntf " + ntf.getId() + " delayMinute " + delayMinute);
        ComponentName myJobService = new ComponentName(context, NotificationJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(Integer.valueOf(ntf.getId()), myJobService);
        // The job runs no earlier than the delay and no later than five minutes after it.
        builder.setMinimumLatency(delayMinute * 60 * 1000);
        builder.setOverrideDeadline((delayMinute + 5) * 60 * 1000);
        PersistableBundle extras = new PersistableBundle();
        // The job's extras carry the notify's string form and a flag marking it as a notify job.
        extras.putString("ntfJobInfo", ntf.toString());
        extras.putBoolean("ntfJob", true);
        builder.setExtras(extras);

        jobScheduler.schedule(builder.build());

        // Event names combine type and timing code, for example "collection_2h".
        AnalyticsTracker.getInstance().logEvent(ntf.getType()+"_"+ntf.getTimeOrigin(), 1);
    }

	private static void scheduleOnlineJob(Context context) {
		try {
			Preferences prefs = Preferences.getInstance();
			// "await_send" is in minutes, 180 by default. Multiplying by 60 gives seconds and
			// later by 1000 gives milliseconds, so 180 becomes 10,800,000 ms, with the deadline
			// one minute after.
			int awaitJobInterval = prefs != null? prefs.getInt("await_send", 180): 180;
			long delaySend2 = awaitJobInterval * 60; // 3hours
			ComponentName myJobService2 = new ComponentName(context, NotificationOnlineJobService.class);
			// Job id 0 is used for this job.
			JobInfo.Builder builder2 = new JobInfo.Builder(0, myJobService2);
			builder2.setMinimumLatency(delaySend2 * 1000);
			builder2.setOverrideDeadline((delaySend2+60) * 1000);
			JobScheduler jobScheduler2 = context.getSystemService(JobScheduler.class);
			jobScheduler2.schedule(builder2.build());
		}catch(Exception e){
			Logger.logError(e);
		}
	}
}
