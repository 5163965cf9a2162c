/*
 * Notification model parsed and printed with Gson. time and timeOrigin start empty and type starts
 * as normal in both constructors. The copy constructor duplicates a Notify field by field, and the
 * setters return this so they chain.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class Notify {
    private String countries;
    private String description;
    private String id;
    private String name;
    private String objectId;
    private String time;
    private String timeOrigin;
    private String type;

    public Notify() {
        this.time = "";
        this.timeOrigin = "";
        this.type = "normal";
    }

    /**
     * A null source leaves the same defaults the no-argument constructor sets. Otherwise every
     * field is copied through the setters, so a source with a null time or type passes that null
     * on rather than keeping the default.
     */
    public Notify(Notify notify) {
        this.time = "";
        this.timeOrigin = "";
        this.type = "normal";
        if (notify == null) {
            return;
        }
        this.setId(notify.getId());
        this.setType(notify.getType());
        this.setDescription(notify.getDescription());
        this.setObjectId(notify.getObjectId());
        this.setCountries(notify.getCountries());
        this.setTime(notify.getTime());
        this.setTimeOrigin(notify.getTimeOrigin());
        this.setName(notify.getName());
    }

    /**
     * The anonymous TypeToken subclass captures Notify's type for Gson; toString uses it.
     */
    public static Type getGsonType() {
        return new TypeToken<Notify>() {
        }.getType();
    }

    public String getCountries() {
        return this.countries;
    }

    public Notify setCountries(String string) {
        this.countries = string;
        return this;
    }

    public String getDescription() {
        return this.description;
    }

    public Notify setDescription(String string) {
        this.description = string;
        return this;
    }

    public String getId() {
        return this.id;
    }

    public Notify setId(String string) {
        this.id = string;
        return this;
    }

    public String getName() {
        return this.name;
    }

    public Notify setName(String string) {
        this.name = string;
        return this;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public Notify setObjectId(String string) {
        this.objectId = string;
        return this;
    }

    public String getTime() {
        return this.time;
    }

    public Notify setTime(String string) {
        this.time = string;
        return this;
    }

    public String getTimeOrigin() {
        return this.timeOrigin;
    }

    public Notify setTimeOrigin(String string) {
        this.timeOrigin = string;
        return this;
    }

    public String getType() {
        return this.type;
    }

    public Notify setType(String string) {
        this.type = string;
        return this;
    }

    @Override
    public String toString() {
        // Gson leaves out null fields by default, so an unset id or name does not appear in the
        // output.
        return new Gson().toJson(this, getGsonType());
    }
}
