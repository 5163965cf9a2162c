/*
 * Wraps one SharedPreferences file as a process-wide singleton, created from the application
 * context on first use or by initialize. Writes go through put, which picks the editor call from
 * the value's boxed type and commits synchronously; a null value removes the key. Most flag
 * getters read their key once and cache the Boolean in a field, so later writes to that key are
 * not seen until clearCache resets that cache or the field is set directly. Country and user email
 * are kept in memory the same way, and put keeps the country in step.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class Preferences {
    /**
     * Set by initialize and getInstance; stays null if MainApplication has no instance yet.
     */
    public static Preferences instance;
    private SharedPreferences preferences;
    /**
     * While the cached code is "OT" in any case, it reads "setting_country", defaulting to the
     * app's language country. If the stored value is also "OT", the next call reads it again.
     */
    public synchronized String getCountry() {
        if("OT".equalsIgnoreCase(countryCode)) {
            countryCode = this.getString("setting_country", MainApplication.getLanguageCountry());
        }
        return countryCode;
    }
    private String countryCode = "OT";
    public synchronized String getUserEmail() {
        // An empty cached email is read again from "user_email_key" on each call.
        if(TextUtils.isEmpty(userEmail)) {
            userEmail = this.getString("user_email_key", "");
        }
        return userEmail;
    }
    private String userEmail = "";
    /**
     * Changes only the in-memory value; put("setting_country", ...) also persists it.
     */
    public void setCountry(String country) {
        countryCode = country;
    }
    /**
     * The stored email is trimmed but the cached one is not. An empty email is not stored, and
     * because it empties the cache, the next getUserEmail returns the email saved before.
     */
    public void setUserEmail(String email) {
        if(!TextUtils.isEmpty(email)) {
            this.put("user_email_key", email.trim());
        }
        this.userEmail = email;
    }

    private Preferences(Context context,String name){
        this.preferences = context.getSharedPreferences(name,Context.MODE_PRIVATE);
    }
    /**
     * Each call builds a new wrapper over the separate "defaultData" file; a null context falls
     * back to the application context.
     */
    public static Preferences getDefault(Context context) {
        if(context==null) context = MainApplication.getInstance().getApplicationContext();
        return new Preferences(context, "defaultData");
    }
    /**
     * Replaces the singleton every time, so all cached flags and the in-memory country and email
     * are lost.
     */
    public static Preferences initialize(Context context) {
        instance = new Preferences(context, "newringtone2020_dev11_pref");
        return instance;
    }
    public static Preferences getInstance() {
        if(instance==null) {
            synchronized (Preferences.class) {
                if(instance==null) {
                    if(MainApplication.getInstance()!=null) {
                        Context context = MainApplication.getInstance().getApplicationContext();
                        initialize(context);
                    }
                }
            }
        }
        return instance;
    }

    private SharedPreferences.Editor edit(){
        return this.preferences.edit();
    }
    public SharedPreferences getPreferences(){
        return this.preferences;
    }
    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    /**
     * defValue is unboxed, so it must not be null.
     */
    public long getLong(String key, Long defValue) {
        return this.preferences.getLong(key, defValue);
    }
    /**
     * Resets only six caches; keep-screen-on, AppLovin, native, adaptive banner, play handler,
     * notify, country and email keep their values.
     */
    public Preferences clearCache() {
        adStyle = null;
        cachedSupportInter = null;
        cachedLogPlay = null;
        cachedSupportIronsrc = null;
        cachedFullData = null;
        cachedRepeatAskViewDownloaded = null;
        return this;
    }


    public Preferences put(String key, Object data) {
        // Removing the country puts back "OT", so getCountry resolves it again.
        if("setting_country".equals(key)) setCountry(data == null ? "OT" : String.valueOf(data));
        // A value of any type not handled below, such as a Double or a Set, still reaches commit
        // but changes nothing.
        SharedPreferences.Editor edit = edit();
        if (data == null) {
            edit.remove(key);
        } else if (data instanceof Boolean) {
            edit.putBoolean(key, (Boolean) data);
        } else if (data instanceof String) {
            edit.putString(key, String.valueOf(data));
        } else if (data instanceof Float) {
            edit.putFloat(key, (Float) data);
        } else if (data instanceof Integer) {
            edit.putInt(key, (Integer) data);
        } else if (data instanceof Long) {
            edit.putLong(key, (Long) data);
        }
        edit.commit();
        return this;
    }


    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    /**
     * The set returned by SharedPreferences must not be modified, so a copy is returned. When the
     * key is absent, defValues must not be null.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return new HashSet<>(this.preferences.getStringSet(key, defValues));
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defValue) {
        return this.preferences.getBoolean(key, defValue);
    }
    /**
     * Commits directly and leaves every cached field unchanged.
     */
    public Preferences putStringSet(String key, Set<String> dataset) {
        edit().putStringSet(key, dataset).commit();
        return this;
    }
    private String adStyle = null;
    public String getStyleAds() {
        if(adStyle == null) {
            adStyle = getString("STYLE_ADS", "random");
        }
        return adStyle;
    }
    public String getStringOrEmpty(String key) {
        return getString(key, "");
    }


    public Set<String> getStringSetOrEmpty(String key) {
        return getStringSet(key, new HashSet<>());
    }


    /**
     * The stored "setting_server" is used only when full data is enabled; otherwise the built-in
     * domain is returned.
     */
    public String getServer() {
        if (isFullData()) {
            return getString("setting_server", RequestConfig.domain);
        }
        return RequestConfig.domain;
    }


    /**
     * null means not read yet; each getter fills its field on first call and keeps it from then
     * on.
     */
    private Boolean cachedSupportInter = null;
    private Boolean cachedSupportAppLovin = null;

    private Boolean cachedSupportAppLovinInter = null;
    private Boolean cachedSupportNative = null;
    private Boolean cachedLogPlay = null;
    private Boolean cachedPlayHandler = null;
    private Boolean cachedFullData = null;
    private Boolean cachedSupportIronsrc = null;
    private Boolean cachedSupportAdaptiveBanner = null;

    private Boolean cachedKeepScreenOn = null;
    private Boolean cachedOnNotify = null;

    private Boolean cachedRepeatAskViewDownloaded = null;

    public boolean isFullData() {
        if (cachedFullData == null) {
            cachedFullData = getBoolean("getfulldata");
        }
        return cachedFullData;
    }
    public synchronized boolean isKeepScreenOn() {
        if(cachedKeepScreenOn==null) {
            cachedKeepScreenOn = getBoolean("keep_screen_on");
        }
        return cachedKeepScreenOn;
    }

    public synchronized boolean isLogPlay() {
        if (cachedLogPlay == null) {
            cachedLogPlay = getBoolean("log_play");
        }
        return cachedLogPlay;
    }
    /**
     * play_handler, on_notify and repeat_ask_view_downloaded_ringtone default to true; the other
     * flags default to false.
     */
    public boolean isPlayHandler() {
        if (cachedPlayHandler == null) {
            cachedPlayHandler = getBooleanOrDefault("play_handler", true);
        }
        return cachedPlayHandler;
    }
    /**
     * Static, so it is shared by every instance and kept when initialize replaces the singleton.
     */
    private static boolean adToggle = false;
    public Boolean getRepeatAskViewDownloaded() {
        if(cachedRepeatAskViewDownloaded == null) {
            cachedRepeatAskViewDownloaded = getBooleanOrDefault("repeat_ask_view_downloaded_ringtone",true);
        }
        return cachedRepeatAskViewDownloaded;
    }

    /**
     * With style "random" each call flips the flag, giving true, false, true from a fresh start.
     * "only_admob" and "admob_validate" give true, and any other style gives false.
     */
    public boolean toggleAdFlag() {
        String ads = getStyleAds();
        if(ads.equals("random")) {
            adToggle = !adToggle;
        }else {
            adToggle = (ads.equals("only_admob") || ads.equals("admob_validate"));
        }
        return adToggle;
    }

    public boolean isOnNotify() {
        if (cachedOnNotify == null) {
            cachedOnNotify = getBooleanOrDefault("on_notify", true);
        }
        return cachedOnNotify;
    }

    public Boolean isSupportAdaptiveBanner() {
        if (cachedSupportAdaptiveBanner == null) {
            cachedSupportAdaptiveBanner = getBoolean("support_adaptive_banner");
        }
        return cachedSupportAdaptiveBanner;
    }
    public boolean isSupportAppLovin() {
        if (cachedSupportAppLovin == null) {
            cachedSupportAppLovin = getBoolean("support_app_lovin");
        }
        return cachedSupportAppLovin;
    }
    public Boolean isSupportAppLovinInter() {
        if (cachedSupportAppLovinInter == null) {
            cachedSupportAppLovinInter = getBoolean("support_app_lovin_inter");
        }
        return cachedSupportAppLovinInter;
    }
    public boolean isSupportInter() {
        if (cachedSupportInter == null) {
            cachedSupportInter = getBoolean("supportInter");
        }
        return cachedSupportInter;
    }
    public Boolean isSupportNative() {
        if (cachedSupportNative == null) {
            cachedSupportNative = getBoolean("supportNative");
        }
        return cachedSupportNative;
    }

    /**
     * Updates the cache and the stored value together, so no clearCache is needed.
     */
    public void disableRepeatAskViewDownloaded() {
        cachedRepeatAskViewDownloaded = false;
        this.putBoolean("repeat_ask_view_downloaded_ringtone",cachedRepeatAskViewDownloaded);
    }

    public boolean isSupportIronsrc() {
        if (cachedSupportIronsrc == null) {
            cachedSupportIronsrc = getBoolean("supportIronsrc");
        }
        return cachedSupportIronsrc;
    }
}
