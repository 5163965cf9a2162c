/*
 * Plain data holder that Gson fills from JSON and turns back into JSON. It has only getters, so
 * its fields are set only when Gson parses it.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.Gson;

/**
 * More-app record mapped from JSON. url is the store link or package that a click opens; name and
 * icon (an image URL) are shown by the adapters.
 */
public class App {
    private String id;
    private String url;
    private String name;
    private String icon;

    public String getId() {
        return this.id;
    }

    public String getUrl() {
        return this.url;
    }

    public String getName() {
        return this.name;
    }

    public String getIcon() {
        return this.icon;
    }

    @Override
    public String toString() {
        // Writes all four fields as JSON; Gson leaves out null fields by default.
        return new Gson().toJson(this);
    }
}
