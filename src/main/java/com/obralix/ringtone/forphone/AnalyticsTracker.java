/*
 * Wraps Firebase Analytics as a process-wide singleton that records screens and events and tags
 * each event with a group id from MainApplication. The constructor stores the analytics handle and
 * itself in static fields, so the most recently built tracker is the one getInstance returns.
 * getInstance builds a tracker from the application context when none exists, and runs initKeys
 * the first time it is called. Each analytics call checks for a null handle, so a failed setup
 * makes logging do nothing instead of throwing.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.OutputStreamWriter;

public class AnalyticsTracker {

    public static String logTag = "ringtone.forphone";
    /**
     * Static, so each new tracker replaces the handle that every tracker uses; it is null when
     * Firebase setup threw.
     */
    private static FirebaseAnalytics analytics;
    private static AnalyticsTracker instance;
    private static boolean initialized;
    /**
     * Empty by default; logEvent adds group_id only when this is non-empty.
     */
    private String groupId = "";

    public AnalyticsTracker(Context context) {
        try {
            analytics = FirebaseAnalytics.getInstance(context);
            instance = this;
        } catch (Exception e) {
            Logger.logError(e);
            analytics = null;
            instance = this;
        }
        // Whether setup succeeded or not, instance is already assigned here. getInstance()
        // therefore finds it and only runs the one-time key setup.
        AnalyticsTracker.getInstance();
        this.groupId = MainApplication.versionSuffix;
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null && MainApplication.getInstance() != null) {
                    instance = create(MainApplication.getInstance().getApplicationContext());
                }
            }
        }
        // The flag is set before initKeys runs, so initKeys is not repeated even if it throws.
        if (!initialized) {
            initialized = true;
            instance.initKeys();
        }
        return instance;
    }

    public static AnalyticsTracker create(Context context) {
        return new AnalyticsTracker(context);
    }

    // Sets the keys used by Logger.
    private synchronized int initKeys() {
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException ignored) {
        }
        Logger.appId = "YOUR_SECRET_KEY_V11";
        Logger.defaultAppId = "YOUR_SECRET_KEY_V10";
        return 0;
    }

    public void setScreen(Activity activity, String clazz) {
        try {
            if (analytics != null) {
                analytics.setCurrentScreen(activity, clazz, clazz);
            }
        } catch (Exception ignored) {
        }
    }

    public void logEvent(String eventName, int value) {
        logEvent(eventName, "", "", value);
    }

    /**
     * item_id and item_name are added only when non-empty, but value always is; for example
     * logEvent("play", 3) sends value=3, plus group_id when one is set.
     */
    public void logEvent(String eventName, String itemId, String itemName, int value) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(itemId)) {
            bundle.putString("item_id", itemId);
        }
        if (!TextUtils.isEmpty(itemName)) {
            bundle.putString("item_name", itemName);
        }
        bundle.putInt("value", value);
        try {
            if (!TextUtils.isEmpty(groupId)) {
                bundle.putString("group_id", groupId);
            }
            if (analytics != null) {
                analytics.logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
