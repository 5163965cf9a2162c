/*
 * Mutable state for one ringtone, shared by lists and playback. It holds the server fields,
 * app-side flags (online, favorite, requested), a list index, playback duration and position, and
 * load timing. Most setters return this, so calls can be chained. setLoading is meant to be called
 * as a start and stop pair to time a load. clone gives a field-by-field copy that can be changed
 * without touching the original.
 */
package com.obralix.ringtone.forphone.model;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Ringtone record mapped from JSON. The server sends id, name, url (path relative to the storage
 * base) and count; the other fields are kept by the app. Two ringtones are equal when their ids
 * are, and toString() gives the JSON that the stored lists parse back.
 */
public class Ringtone implements Cloneable {
    private String id;
    private String name;
    private String url;
    private String count;
    private String file;
    private boolean online;
    private boolean favorite;
    private boolean requestedRing;
    private int index;
    private int duration;
    private int currentPosition;
    private boolean loading;
    private long loadingTime;
    private String status;
    /**
     * When the current load started (ms), 0 when none is running. Not part of the JSON.
     */
    private transient long loadingStart;

    public Ringtone() {
        // Gson uses this no-argument constructor, so count stays "0" and file stays empty whenever
        // the JSON lacks those keys.
        this.count = "0";
        this.file = "";
    }

    /**
     * count and file keep the constructor defaults, and every flag starts false.
     */
    public static Ringtone newRingtone(String id, String name, String url) {
        Ringtone ringtone = new Ringtone();
        ringtone.id = id;
        ringtone.name = name;
        ringtone.url = url;
        return ringtone;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFile() {
        return this.file;
    }

    public Ringtone file(String path) {
        this.file = path;
        return this;
    }

    /**
     * Same as file(path); both names set the same field and return this.
     */
    public Ringtone setFile(String path) {
        return file(path);
    }

    public String getCount() {
        return this.count;
    }

    public boolean isOnline() {
        return this.online;
    }

    public Ringtone online(boolean online) {
        this.online = online;
        return this;
    }

    /**
     * Getter with no "is" prefix; the overload that takes a boolean is the setter.
     */
    public boolean favorite() {
        return this.favorite;
    }

    public Ringtone favorite(boolean favorite) {
        this.favorite = favorite;
        return this;
    }

    /**
     * Keyword and category rows are built with an empty id and are not ringtones.
     */
    public boolean isRingtone() {
        // TextUtils.isEmpty is true for both null and "", so a missing id also counts as not a
        // ringtone.
        return !TextUtils.isEmpty(this.id);
    }

    public boolean isRequestedRing() {
        return this.requestedRing;
    }

    public Ringtone setRequestedRing(boolean requestedRing) {
        this.requestedRing = requestedRing;
        return this;
    }

    public int getIndex() {
        return this.index;
    }

    public Ringtone setIndex(int index) {
        this.index = index;
        return this;
    }

    /**
     * true records the start time; false stores the time since that start in loadingTime (ms),
     * or leaves it unchanged when no load was started.
     */
    public Ringtone setLoading(boolean loading) {
        // Example: setLoading(true) at 1000 ms, then setLoading(false) at 1350 ms, gives a
        // loadingTime of 350. Calling true twice restarts the timer from the second call.
        if (loading) {
            this.loadingStart = System.currentTimeMillis();
        } else if (this.loadingStart > 0) {
            this.loadingTime = System.currentTimeMillis() - this.loadingStart;
            // Resetting to 0 means a second false in a row keeps the measured 350 instead of
            // recomputing.
            this.loadingStart = 0;
        }
        this.loading = loading;
        return this;
    }

    public long getLoadingTime() {
        return this.loadingTime;
    }

    public void setLoadingTime(long loadingTime) {
        this.loadingTime = loadingTime;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCurrentPosition() {
        return this.currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Called before a saved copy gets its file path. The record carries no separate code, so
     * there is nothing to build.
     */
    public Ringtone buildCode() {
        return this;
    }

    @Override
    public Ringtone clone() {
        try {
            // All fields are primitives or Strings, so the shallow copy shares nothing mutable,
            // and even the transient loadingStart is copied.
            return (Ringtone) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot be reached.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Ringtone) {
            // TextUtils.equals treats two nulls as equal, so rows with null ids compare equal.
            // hashCode gives 0 for both null and "" ids, which keeps it consistent with this
            // method.
            return TextUtils.equals(this.id, ((Ringtone) obj).id);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.id == null ? 0 : this.id.hashCode();
    }

    @Override
    public String toString() {
        // Gson skips the transient loadingStart but includes runtime state such as loading, index
        // and status.
        return new Gson().toJson(this);
    }
}
