/*
 * Reports ringtone download, play, play-error and loading-time events. Each is tagged with a
 * comma-joined "key=value" marker string that starts with the device country. Reporting is skipped
 * when setup in the constructor threw or when the "isSupportMnt" system property is false.
 * getInstance keeps one shared reporter, and flushes run on new background threads.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

public class StatsReporter {

	private c.e.a.j_2 logger;

	private static StatsReporter instance;

	private boolean mntSupported;

	/**
	 * A new reporter first starts a background flush of the existing instance with the flag false.
	 * The endpoint and flush-interval system properties are set before the setup calls below.
	 */
	public StatsReporter(String appId) {
		if(instance != null){
			instance.flushInBackground(false);
		}
		System.setProperty("tpmonitoring.endpoint", Preferences.getInstance().getString("endpoint_key", Logger.DEFAULT_ENDPOINT));
		System.setProperty("tpmonitoring.flush.interval", "30");
		try {
			c.e.a.m.a("RingtoneApp", "", "localhost");
			this.logger = c.e.a.m.a("appid=" + appId +",mobileid=" + MainApplication.deviceKey +",version=" + MainApplication.versionSuffix);
			mntSupported = Boolean.valueOf(System.getProperty("isSupportMnt", "true"));
		}catch(Exception e){
			mntSupported = false;
		}
	}

	/**
	 * Parameters without '=' are dropped. For example, "ringid=5" and "typeDown=x" become
	 * "country=<code>,ringid=5,typeDown=x" once buildEventTracker adds the country in front.
	 */
	private void logCount(String eventName, int value, String ... params) {
		if(mntSupported) {
			StringBuilder markers = new StringBuilder();
			if (params != null && params.length > 0) {
				for (String param : params) {
					if (param.contains("=")) {
						if (markers.length() > 0) {
							markers.append(",");
						}
						markers.append(param);
					}
				}
			}
			buildEventTracker(markers.toString()).a(eventName, value);
		}
	}

	private c.e.a.g_2 buildEventTracker(String ... params){
		StringBuilder markers = new StringBuilder("country=" + Preferences.getInstance().getCountry());
		StringBuilder b = joinParams(params);
		if(b.length() > 0){
			markers.append(",").append(b);
		}

		return logger.a(markers.toString());
	}

	private StringBuilder joinParams(String [] params) {
		StringBuilder markers = new StringBuilder();
		if (params != null && params.length > 0) {
			for (String param : params) {
				if (param.contains("=")) {
					if (markers.length() > 0) {
						markers.append(",");
					}
					markers.append(param);
				}
			}
		}
		return markers;
	}

	public static StatsReporter getInstance() {
		if (instance == null) {
			synchronized (StatsReporter.class) {
				instance = new StatsReporter(MainApplication.getInstance().getPackageName());
			}
		}
		return instance;
	}

	public void flush() {
		flushInBackground(true);
	}

	/**
	 * Each call starts a new thread running UpdateTimeRunnable with this reporter and the flag;
	 * flush passes true.
	 */
	public void flushInBackground(boolean flush) {
		new Thread(new UpdateTimeRunnable(this, flush)).start();
	}

	public void reportDownload(Ringtone ringtone, String action){
		logCount("downCount", 1,
				"ringid=" + ringtone.getId(),
				"hashcode=" + String.valueOf(ringtone.hashCode()),
				"typeDown=" + action);
	}

	/**
	 * The percent is sent in hundredths of a percent, rounded up: position 15 of duration 60 gives
	 * 25%, then ceil(2500.0), sent as "2500". 98.5% or more is sent as "10000", under 10% is not
	 * sent, and a position past the duration counts as 100%. Position and waiting time are reset
	 * and reported even when nothing is logged.
	 */
	public void reportPlayCount(Ringtone ringtone) {
		if (ringtone == null) return;

		int currentPos = ringtone.getCurrentPosition();
		int duration = ringtone.getDuration();
		if(currentPos > 0 && duration > 30) {
			double playedPercent = Math.min(currentPos, duration) * 100.0 / (double) duration;
			String result = playedPercent >=98.5? "10000": String.valueOf(Math.ceil(playedPercent * 100)).replace(".0", "");
			if(playedPercent >= 10){
				logCount("playCount", 1,
						"ringid=" + ringtone.getId(),
						"hashcode=" + String.valueOf(ringtone.hashCode()),
						"playPercent=" + result);
			}
		}
		ringtone.setCurrentPosition(0);
		reportPlayWaiting(ringtone);
	}

	public void reportPlayError(Ringtone ringtone) {
		if(ringtone != null && ringtone.isOnline()) {
			logCount("playError", 1,
					"ringid=" + ringtone.getId(),
					"hashcode=" + String.valueOf(ringtone.hashCode()),
					"storage=" + getHost(ringtone));
		}
	}

	public void reportPlayWaiting(Ringtone ringtone) {
		if(ringtone != null && ringtone.isOnline()) {
			long loadingTime = ringtone.getLoadingTime();
			// Only online ringtones with a loading time from 1 to 99999 are reported. The time is
			// then set to -1 so the same load is not reported twice.
			if(loadingTime > 0 && loadingTime < 100000) {
				logTiming("playWaiting", (double) loadingTime, "storage=" + getHost(ringtone));
			}
			ringtone.setLoadingTime(-1);
		}
	}

	private void logTiming(String name, double value, String ... params){
		if(mntSupported) {
			buildEventTracker(params).a(name, value, c.e.a.q.NONE);
		}
	}

	private String getHost(Ringtone ringtone){
		String url = RequestConfig.getInstance().getStorage(ringtone.getUrl());
		url = url.replace("http://", "").replace("https://", "").replace("www.", "");
		int index = url.indexOf("/");
		if(index > 0){
			url = url.substring(0, index);
		}
		return url;
	}

	public void setEndpoint(String screen){
		c.e.a.m.c(screen);
	}
}
