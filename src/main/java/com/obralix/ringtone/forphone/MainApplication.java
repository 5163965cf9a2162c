/*
 * Bootstraps the app process: onCreate initializes preferences, analytics, logging, Firebase and
 * ads, builds deviceKey from the Android ID and SDK level, and starts ConfigLoadTask on the thread
 * pool. The task obtains a CommonInfo from loadCommonInfo's chain of sources, then
 * refreshDefaultData uses it to resolve the country, configure request URLs and, when the cached
 * default ringtone set is empty or a refresh is forced, download and store a new default list.
 * With refreshForced set, the task also reloads the ringtone and app lists and restarts storage
 * and URL checks. loadCommonInfo, applyCommonInfo and refreshDefaultData are static synchronized,
 * so calls to them take turns on the class lock.
 */
package com.obralix.ringtone.forphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Build.VERSION;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.CommonInfo;
import com.obralix.ringtone.forphone.model.JsonSetting;
import com.obralix.ringtone.forphone.model.Ring;
import com.obralix.ringtone.forphone.model.Ringtone;
import com.obralix.ringtone.forphone.model.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MainApplication extends MultiDexApplication {
    /**
     * Holds the static initializer's value until onCreate overwrites it with the Android ID plus
     * an SDK suffix.
     */
    public static String deviceKey;
    public static String versionSuffix;
    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    private static MainApplication instance;
    /**
     * Entries are language_country pairs; getLanguageCountry matches them by language prefix.
     */
    private static final List<String> supportedLocales;
    /**
     * Read on the config task's thread in doInBackground and refreshDefaultData; it must be set
     * before the task reaches those reads to affect that run.
     */
    private boolean refreshForced;

    /**
     * Runs the config load off the main thread, holding the application only through a weak
     * reference so both callbacks quit early once it is gone.
     */
    static class ConfigLoadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Set by refreshDefaultData when the resolved country is in the config's delay list; while
         * set, full data is not switched on and onPostExecute takes its countdown branch only when
         * it is clear.
         */
        private static boolean refreshing;
        private WeakReference<MainApplication> appRef;

        static boolean isRefreshing() {
            return refreshing;
        }

        private ConfigLoadTask(MainApplication app) {
            this.appRef = new WeakReference<>(app);
        }

        /**
         * Returns whether refreshDefaultData stored a new default list; cacheCollections runs on
         * every completed call, forced or not.
         */
        protected Boolean doInBackground(String... params) {
            MainApplication app = this.appRef.get();
            if (app == null) {
                return false;
            }
            if (app.getApplicationContext() == null) {
                return false;
            }
            boolean result = MainApplication.refreshDefaultDataSafe(app);
            if (app.refreshForced) {
                RingtoneService.getTopRingtones();
                RingtoneService.getRecentRingtones();
                RingtoneService.getCollectionsCached();
                RingtoneService.getMoreApps();
                OriginStorageManager.getInstance().restart();
                Logger.startUrlCheck();
            }
            MainApplication.cacheCollections();
            return result;
        }

        /**
         * With no delay flag and full data still off, starts a countdown of 900000 ms (15 minutes)
         * ticking every 300000 ms (5 minutes); otherwise, if a new default list was stored,
         * Logger.onlineRingtones is set to null.
         */
        protected void onPostExecute(Boolean refreshed) {
            super.onPostExecute(refreshed);
            MainApplication app = this.appRef.get();
            if (app == null) {
                return;
            }
            if (app.getApplicationContext() == null) {
                return;
            }
            Preferences preferences = Preferences.getInstance();
            if (!ConfigLoadTask.isRefreshing() && !preferences.isFullData()) {
                new FullDataCountDownTimer(this, 900000L, 300000L, preferences).start();
            } else if (refreshed) {
                Logger.onlineRingtones = null;
            }
        }
    }

    /**
     * Only a non-empty result is written, so an empty refresh keeps the previous cache; any
     * exception is logged and swallowed.
     */
    public static void cacheCollections() {
        try {
            List<Collection> result = RingtoneService.refreshCollections();
            if (!result.isEmpty()) {
                Preferences.getInstance().put("collection_cache_data", result.toString());
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public MainApplication() {
        this.refreshForced = false;
    }

    /**
     * Passes a null stream, so loadCommonInfo skips its stream-reading step.
     */
    private static boolean refreshDefaultDataSafe(MainApplication app) {
        return refreshDefaultData(app, loadCommonInfo(app, null));
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * Sends the same action and SendFrom extra as a dialog result, but without an isApproved
     * extra.
     */
    public void sendCloseBroadcast() {
        Intent intent = new Intent("CloseDetailActivity");
        intent.putExtra("SendFrom", "MainApplication");
        getApplicationContext().sendBroadcast(intent);
    }

    @SuppressLint("HardwareIds")
    public void onCreate() {
        super.onCreate();
        // Assigned before the other init calls so getInstance already works while they run.
        instance = this;
        Context appContext = getApplicationContext();
        Preferences.initialize(getApplicationContext());
        AnalyticsTracker.create(getApplicationContext());
        SafeRunner.runSafely();
        Logger.initConfig(null);
        FirebaseApp.initializeApp(getApplicationContext());
        AdManager.create(getApplicationContext());
        // For example an ID of "abc" on SDK 30 gives "abc_sdk30_tg28".
        deviceKey = Secure.getString(getContentResolver(), Secure.ANDROID_ID) + "_sdk" + VERSION.SDK_INT + "_tg28";
        NetworkUtils.userAgentPrefix = "TPcom/3.0 " + appContext.getPackageName().replace(".", "_");
        // If the task cannot be started the error is logged and start-up continues.
        try {
            new ConfigLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceKey);
        } catch (Exception e) {
            Logger.logError(e, MainApplication.class.getName());
        }
        // The channel is created only on Android O and later, and only while FirstOpenTime is
        // missing or not positive.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.O && Preferences.getInstance().getLong("FirstOpenTime", 0L) <= 0) {
            Logger.createNotificationChannel(getApplicationContext());
        }
        DefaultDataLoader.ensureDataUnzipped(getApplicationContext());
    }

    /**
     * Tries sources in order, returning the first that holds "commonInfo": the cached
     * remote-config value, the share URL, the region-routed rate URL, then the remote-config value
     * with &quot; unescaped. If all fail, it falls back to values built from preferences. Static
     * synchronized, so it shares one lock with applyCommonInfo and refreshDefaultData.
     */
    private static synchronized CommonInfo loadCommonInfo(MainApplication previous, InputStream actual) {
        String CON;
        String code;
        String config;

        // When a stream is given, its first line is read and discarded and the stream closed on
        // every path; nothing read here feeds the result.
        if (actual != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(actual));
            try {
                reader.readLine();
                try {
                    actual.close();
                } catch (IOException exIO) {
                    Logger.logError(exIO, "Exception");
                }
            } catch (IOException exIO2) {
                Logger.logError(exIO2, "Exception");
                try {
                    actual.close();
                } catch (IOException exIO22) {
                    Logger.logError(exIO22, "Exception");
                }
            } catch (Throwable th2) {
                try {
                    actual.close();
                } catch (IOException exIO222) {
                    Logger.logError(exIO222, "Exception");
                }
                throw th2;
            }
        }
        Preferences preferences = Preferences.getInstance();
        try {
            // The network lookup happens only when the stored country is "OT"; passing false keeps
            // "OT" if no two-letter code comes back.
            String country = resolveCountryCode(RequestConfig.formatPlayCount, preferences.getCountry(), false);
            config = FirebaseRemoteConfig.getInstance().getString(Logger.buildRemoteConfigKey(previous.getApplicationContext(), "configs"));
            // Values holding &quot; are skipped here and accepted only as the last resort below,
            // after unescaping.
            if (isValidConfig(config) && !config.contains("&quot;")) {
                return parseCommonInfo(config);
            }
            String text = fetchText(RequestConfig.formatShare);
            if (isValidConfig(text)) {
                return parseCommonInfo(text);
            }
            AnalyticsTracker.getInstance().logEvent("RequestFirebaseConfigFailed", 1);
            code = fetchText(routeStorageRegion(country, RequestConfig.formatRate));
            if (isValidConfig(code)) {
                return parseCommonInfo(code);
            }
            // Second read of the same remote-config key, used as the last source: text with &quot;
            // is accepted only while full data is still off.
            CON = FirebaseRemoteConfig.getInstance().getString(Logger.buildRemoteConfigKey(previous.getApplicationContext(), "configs"));
            if (CON.contains("&quot;")) {
                if (!preferences.isFullData()) {
                    return parseCommonInfo(CON.replace("&quot;", "\""));
                }
            } else if (isValidConfig(CON)) {
                return parseCommonInfo(CON);
            }
        } catch (Exception e2) {
            // Any exception skips the remaining sources and falls through to the preference-built
            // defaults.
            Logger.logError(e2, "MainApplication");
        }
        AnalyticsTracker.getInstance().logEvent("RequestAllConfigFailed", 1);
        return CommonInfo.newCommonInfo(preferences);
    }

    /**
     * Never throws on bad input: applyCommonInfo turns a parse failure into defaults built from
     * preferences.
     */
    public static CommonInfo parseCommonInfo(String str) {
        return applyCommonInfo(str, null);
    }

    /**
     * Parses the JSON into a JsonSetting, saves its commonInfo, and pushes non-empty values into
     * RequestConfig, the RingtoneService page limit and the stats endpoint; config fields that are
     * empty or not positive leave the current values in place.
     */
    private static synchronized CommonInfo applyCommonInfo(String str, InputStream inputStream) {
        if (inputStream != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                reader.readLine();
                try {
                    inputStream.close();
                } catch (IOException exIO) {
                    Logger.logError(exIO, "Exception");
                }
            } catch (IOException exIO2) {
                Logger.logError(exIO2, "Exception");
                try {
                    inputStream.close();
                } catch (IOException exIO22) {
                    Logger.logError(exIO22, "Exception");
                }
            } catch (Throwable th) {
                try {
                    inputStream.close();
                } catch (IOException exIO222) {
                    Logger.logError(exIO222, "Exception");
                }
                throw th;
            }
        }
        try {
            // A malformed string throws here, and Gson yields null for a null string so
            // getCommonInfo throws; both reach the catch below.
            CommonInfo commonInfo = ((JsonSetting) new Gson().fromJson(str, JsonSetting.getType())).getCommonInfo();
            ConfigSaver.save(commonInfo);
            if (!TextUtils.isEmpty(commonInfo.getOriginStoragePattern())) {
                RequestConfig.formatKey = commonInfo.getOriginStoragePattern();
            }
            if (!TextUtils.isEmpty(commonInfo.getUrlStorageFailed())) {
                RequestConfig.formatDefault = commonInfo.getUrlStorageFailed();
            }
            if (commonInfo.getMaxItems() > 0) {
                RingtoneService.pageLimit = commonInfo.getMaxItems();
            }
            if (!TextUtils.isEmpty(commonInfo.getEndpointMnt())) {
                Preferences.getInstance().put("endpoint_key", commonInfo.getEndpointMnt());
                StatsReporter.getInstance().setEndpoint(commonInfo.getEndpointMnt());
            }
            // Read from remote config independently of the parsed JSON and stored only when
            // non-empty.
            String latestVersion = FirebaseRemoteConfig.getInstance().getString("latest_version_app");
            if (!TextUtils.isEmpty(latestVersion)) {
                Preferences.getInstance().put("latest_version_app", latestVersion);
            }
            return commonInfo;
        } catch (Exception e) {
            Logger.logError(e, "MainApplication");
            return CommonInfo.newCommonInfo(Preferences.getInstance());
        }
    }

    /**
     * Takes the first entry starting with the device language and strips the "lang_" prefix,
     * saving the result as the country; e.g. "de" matches "de_DE" and returns "DE". With no match
     * it returns "OT" and saves nothing.
     */
    public static String getLanguageCountry() {
        String langCode = Locale.getDefault().getLanguage().toLowerCase();
        for (String defKeys : supportedLocales) {
            if (defKeys.startsWith(langCode)) {
                String language_country = defKeys.replace(langCode + "_", "");
                Preferences.getInstance().setCountry(language_country);
                return language_country;
            }
        }
        return "OT";
    }

    /**
     * Passes true, so an unusable lookup reply falls back to getLanguageCountry instead of keeping
     * the given country.
     */
    private static String resolveCountry(String urlCountry, String country) {
        return resolveCountryCode(urlCountry, country, true);
    }

    /**
     * Resolves the country, applies config-driven flags, then downloads and stores the default
     * ringtone set when allowed. Returns true only when a new set was saved; every other path
     * returns false.
     */
    public static synchronized boolean refreshDefaultData(MainApplication app, CommonInfo commonInfo) {
        List<Ring> list;
        Set<String> set;
        OutputStreamWriter r4 = new OutputStreamWriter(System.out);
        try {
            r4.flush();
        } catch (IOException e1) {
        } catch (Throwable th) {
            throw th;
        }
        Preferences preferences = Preferences.getInstance();
        String language = Locale.getDefault().getLanguage();
        // A stored "OT" country triggers a second lookup through the config's country URL, which
        // may fall back to the device language.
        String country = resolveCountryCode(RequestConfig.formatPlayCount, preferences.getCountry(), false);
        if ("OT".equalsIgnoreCase(country)) {
            country = resolveCountry(commonInfo.getCountryCodeURL(), "OT");
        }
        String delayCountry = commonInfo.getDelayCountries();
        // Substring test on the lowered list: with "us,gb" and country "GB" the delay flag is set.
        if (!delayCountry.isEmpty() && delayCountry.toLowerCase().contains(country.toLowerCase())) {
            ConfigLoadTask.refreshing = true;
        }
        // Full data is switched on only with no delay flag, full data not yet on, and the server
        // reported active.
        if (!ConfigLoadTask.isRefreshing() && !preferences.isFullData() && commonInfo.isActiveServer()) {
            preferences.put("getfulldata", Boolean.TRUE);
        }
        if (commonInfo.getIfbCountries().toLowerCase().contains(country.toLowerCase())) {
            preferences.put("STYLE_ADS", "only_admob");
        }
        preferences.clearCache();
        commonInfo.setServer(preferences.getServer());
        Logger.commonInfo = commonInfo;
        RequestConfig.create(commonInfo, language, country);
        // Stored timestamp of the last applied config; the config's value must be newer, or 0, for
        // a download.
        long lastUpdate = preferences.getLong("setting_last_update", 1457836462781L);
        String pageId = preferences.getString("defaultPageId", "0");
        Set<String> setDefault = Preferences.getDefault(app.getApplicationContext()).getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA");
        boolean ringtoneEmpty = setDefault == null || setDefault.isEmpty();
        // With a cached set and no forced refresh this waits one second; the download below then
        // cannot run, since it needs an empty set or a forced refresh.
        if (!(ringtoneEmpty || app.refreshForced)) {
            try {
                Thread.sleep(1000);
            } catch (Exception e12) {
                e12.printStackTrace();
            }
        }
        // For example, a stored value of 100 with a config value of 200 downloads, 50 skips, and 0
        // always downloads.
        if ((ringtoneEmpty || app.refreshForced) && (commonInfo.getLastUpdate().longValue() > lastUpdate || commonInfo.getLastUpdate().longValue() == 0L)) {
            try {
                String infoSetting;
                if (!Logger.isBlank(commonInfo.getUrlDefaultInfo())) {
                    String ampers;
                    // The extra query part is added only when the slice is non-empty, and is the
                    // slice followed by the cached data.
                    String idToken = Logger.getSearchUrlSlice();
                    if (TextUtils.isEmpty(idToken)) {
                        ampers = "";
                    } else {
                        ampers = idToken.concat(Logger.readCacheData(app));
                    }
                    String url_default_info = commonInfo.getUrlDefaultInfo();
                    // Built as base + "?country=DE&page=0&config=true" + extra + "&appid=" +
                    // appId, then loaded through the cache.
                    infoSetting = NetworkUtils.loadCached(url_default_info.concat("?country=").concat(country).concat("&page=").concat(pageId).concat("&config=true").concat(ampers).concat("&appid=").concat(Logger.appId));
                } else {
                    infoSetting = "";
                }
                // The fallbacks run only when the primary source gave nothing and no set is
                // cached, so a forced refresh with a cache keeps the cached set.
                if (Logger.isBlank(infoSetting) && ringtoneEmpty) {
                    if (commonInfo.isSupportS3Default()) {
                        infoSetting = NetworkUtils.loadCached(RequestConfig.formatMisc);
                    }else {
                        // The remote-config default is used only after a successful fetch;
                        // otherwise, or if it is blank, the misc URL is loaded.
                        if (FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
                            infoSetting = FirebaseRemoteConfig.getInstance().getString(Logger.buildRemoteConfigKey(app.getApplicationContext(), "default_data"));
                        }
                        if (Logger.isBlank(infoSetting)) {
                            infoSetting = NetworkUtils.loadCached(RequestConfig.formatMisc);
                        }
                    }
                }
                if (!Logger.isBlank(infoSetting)) {
                    boolean hasMatchCountry = false;
                    // settingEN holds the "ot" fallback entry, settingCountry the entry for the resolved country
                    Settings settingEN = new Settings(country);
                    Settings settingCountry = settingEN;
                    for (Settings item : ((JsonSetting) new Gson().fromJson(infoSetting, JsonSetting.getType())).getServerInfo()) {
                        if (item.getCountry().equalsIgnoreCase(country)) {
                            hasMatchCountry = true;
                            settingCountry = item;
                            pageId = item.getPageId();
                        }
                        if (item.getCountry().equalsIgnoreCase("ot")) {
                            pageId = item.getPageId();
                            settingEN = item;
                        }
                    }
                    if (hasMatchCountry) {
                        list = settingCountry.getRingtones();
                    } else {
                        list = settingEN.getRingtones();
                    }
                    // An empty country list falls back to the "ot" list.
                    if (list.isEmpty()) {
                        list = settingEN.getRingtones();
                    }
                    // A HashSet keeps no order, so each stored string carries its list position as
                    // an index starting at 1000; duplicate strings collapse into one entry.
                    int index = 1000;
                    set = new HashSet<>();
                    for (Ring ring : list) {
                        set.add(Ringtone.newRingtone(ring.getId(), ring.getName(), ring.getPath()).setIndex(index).toString());
                        index++;
                    }
                    Preferences.getDefault(app.getApplicationContext()).putStringSet("DEFAULT_ONLINE_CACHE_DATA", set);
                    preferences.put("defaultPageId", pageId);
                    preferences.put("setting_last_update", commonInfo.getLastUpdate());
                    return true;
                }
            } catch (Exception e5) {
                Logger.logError(e5, "MainApplication", "Get info error ");
            }
        }
        return false;
    }

    /**
     * Returns country unchanged unless it is "OT" and a lookup URL is set. Otherwise it asks the
     * URL with ?lang= and accepts a reply that is two letters after trimming and uppercasing,
     * saving it; e.g. " fr\n" gives "FR". Other replies give getLanguageCountry when isMainThread
     * is true, else "OT"; exceptions return country.
     */
    private static String resolveCountryCode(String urlCountry, String country, boolean isMainThread) {
        if (!"OT".equalsIgnoreCase(country) || urlCountry.isEmpty()) {
            return country;
        }
        try {
            String lang_code = NetworkUtils.loadText(urlCountry.concat("?lang=").concat(Locale.getDefault().getLanguage()));
            if (lang_code != null) {
                String code = lang_code.trim().toUpperCase();
                if (code.length() == 2) {
                    Preferences.getInstance().put("setting_country", code);
                    return code;
                }
            }
            return isMainThread ? getLanguageCountry() : country;
        } catch (Exception e) {
            Logger.logError(e, "getCountryCode()");
            return country;
        }
    }

    /**
     * Null, whitespace-only and failed fetches all become "", so callers can test the result
     * without null checks.
     */
    private static String fetchText(String url) {
        try {
            String text = NetworkUtils.loadText(url);
            if (text != null) {
                if (!text.trim().isEmpty()) {
                    return text;
                }
            }
            return "";
        } catch (Exception e) {
            Logger.logError(e, "MainApplication");
            return "";
        }
    }

    // Points the config storage URL at the EU or Asia region depending on the country
    private static String routeStorageRegion(String country, String url) {
        String regionLower = country.toLowerCase();
        // The lowered code is matched as a substring of the comma-delimited list; e.g. "fr" is
        // found within ",fr,".
        if (",al,ad,at,by,be,ba,bg,hr,cy,cz,dk,ee,fo,fi,fr,de,gi,gr,hu,is,ie,im,it,rs,lv,li,lt,lu,mk,mt,md,mc,me,nl,no,pl,pt,ro,ru,sm,rs,sk,si,es,se,ch,ua,gb,va,rs,kr,ja,ml,so,ng,ci,uz,au,ye,mr,bf,ly,sn,".contains(regionLower)) {
            return url.replace("us-west-2", "eu-west-2").replace("/configstorage/", "/configstorageeu/");
        } else if (",af,am,az,bh,bd,bt,bn,kh,cn,cx,cc,io,ge,hk,id,ir,iq,il,jo,kz,kw,kg,la,lb,mo,my,mv,mn,mm,np,kp,om,ps,ph,qa,sa,sg,lk,sy,tw,tj,th,tr,tm,ae,vn,".contains(regionLower)) {
            return url.replace("us-west-2", "ap-southeast-1").replace("/configstorage/", "/configstorageasia/");
        }else {
            return url;
        }
    }

    /**
     * Requires a non-null string; an empty one or one lacking the "commonInfo" key fails.
     */
    private static boolean isValidConfig(String s) {
        return !s.isEmpty() && s.contains("commonInfo");
    }

    static {
        // The list returned by Arrays.asList is fixed-size.
        supportedLocales = Arrays.asList("ar_SA,az_AZ,bg_BG,cs_CZ,da_DK,de_DE,el_GR,es_ES,fa_IR,fi_FI,fr_FR,hr_HR,hu_HU,in_ID,it_IT,iw_IL,ja_JP,ko_KR,lt_LT,lv_LV,mr_IN,ms_MY,nl_NL,pl_PL,pt_BR,ro_RO,ru_RU,sk_SK,sr_RS,sv_SE,th_TH,tr_TR,uk_UA,vi_VN,zh_TW,cn_TW,hk_TW".split(","));
        deviceKey = "08A3885D9463AE365B56C859AF40041A";
        versionSuffix = "_1.0.0";
    }

    public void setRefreshForced(boolean refreshForced) {
        this.refreshForced = refreshForced;
    }
}
