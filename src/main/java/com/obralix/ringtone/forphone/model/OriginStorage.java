/*
 * Storage settings model read with Gson, holding folder, language and storage fields and printing
 * itself back as JSON.
 */
package com.obralix.ringtone.forphone.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class OriginStorage {
    private String folderSupport;
    private String lang;
    private String storageNCVN;
    private String storageOrigin;

    public static Type getType() {
        return new TypeToken<OriginStorage>() {
        }.getType();
    }

    public String getFolderSupport() {
        return this.folderSupport;
    }

    public String getLang() {
        // Null or empty lang gives en_OT, the same string MyLocale.getLocale returns with its
        // defaults.
        if (TextUtils.isEmpty(this.lang)) return "en_OT";
        return this.lang;
    }

    public String getStorageNCVN() {
        return this.storageNCVN;
    }

    public String getStorageOrigin() {
        return this.storageOrigin;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, getType());
    }
}
