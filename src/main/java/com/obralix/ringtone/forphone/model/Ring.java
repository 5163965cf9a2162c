/*
 * Read-only record for one default ringtone; its fields are set only by Gson parsing, and toString
 * gives its JSON form.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.Gson;

/**
 * Ringtone entry of a default list in the server config (ServerInfo[].ringtones[]). path is
 * relative to the storage base.
 */
public class Ring {
    private String id;
    private String name;
    private String path;

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
