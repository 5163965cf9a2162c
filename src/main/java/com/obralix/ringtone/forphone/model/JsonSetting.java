/*
 * Top-level shape of a settings JSON document for Gson: a list of Settings under the key
 * ServerInfo and one CommonInfo under commonInfo, parsed with the Type from getType.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    /**
     * The capitalized field name is the JSON key Gson matches, so renaming it changes the format
     * that is parsed.
     */
    private List<Settings> ServerInfo;
    private CommonInfo commonInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public CommonInfo getCommonInfo() {
        return this.commonInfo;
    }

    public List<Settings> getServerInfo() {
        return this.ServerInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }

    public void setServerInfo(List<Settings> collection) {
        this.ServerInfo = collection;
    }
}
