/*
 * Holds app-wide remote configuration: server and storage endpoints, ad switches and counts, and
 * assorted flags and country lists. Each field has a default from the constructor or its
 * declaration. The endpoint getters fall back when a value is null or empty: reqServer and
 * serverClt go to getServer, which goes to RequestConfig.formatRingtone, while storage and
 * reqStorage go to RequestConfig.formatDetail and serverNtf to RequestConfig.formatCategory.
 * newCommonInfo fills only the endpoints and the coordinator flag from Preferences through chained
 * setters, and every other field keeps its default.
 */
package com.obralix.ringtone.forphone.model;

import com.obralix.ringtone.forphone.RequestConfig;
import com.obralix.ringtone.forphone.Preferences;

public class CommonInfo {
    private String endpointMnt;
    /**
     * Set at declaration rather than in the constructor; it still applies on every construction.
     */
    private int awaitSend = 60;
    private int maxListen;
    private int adCount;
    private int nativeAdCount;
    private int maxItems;
    private boolean isCoordinator;
    private String server;
    private String reqServer;
    private String storage;
    private String reqStorage;
    private String serverNtf;
    private String serverClt;
    private String delayConfig;
    private boolean supportApplovin;
    private boolean supportApplovinInter;
    private String scenarioNotify;
    private String checkStorage;
    private boolean supportS3Default;
    private String supportOpenWeb;
    private boolean supportIronsrc;
    private boolean keepScreenOn;
    private Long lastUpdate;
    private String ifbCountries;
    private String interUnitId;
    private boolean activeServer;
    private boolean isCheckServer;
    private boolean isPlayHandler;
    private String latestVersion;
    private boolean isLogPlay;
    private boolean supportNative;
    private String checkServer;
    private boolean supportInter;
    private String typeAds;
    private String delayCountries;
    private boolean supportAdaptiveBanner;
    private String urlDefaultInfo;
    private String originStoragePattern;
    private long waitingShowInter;
    private String urlStorageFailed;
    private String countryCodeURL;
    private String packageName;

    /**
     * Gson calls this no-argument constructor before filling fields, so any key missing from
     * parsed JSON keeps the value set here.
     */
    public CommonInfo() {
        this.maxListen = 5;
        this.adCount = 7;
        this.nativeAdCount = 10;
        this.maxItems = 0;
        // Defaults to true, the same default newCommonInfo passes for the coordinator preference.
        this.isCoordinator = true;
        this.server = "";
        this.reqServer = "";
        this.storage = "";
        this.reqStorage = "";
        this.serverNtf = "";
        this.serverClt = "";
        this.supportApplovin = false;
        this.supportApplovinInter = false;
        this.scenarioNotify = "";
        this.isCheckServer = true;
        this.isLogPlay = false;
        this.supportS3Default = false;
        this.supportOpenWeb = "";
        this.supportIronsrc = false;
        this.keepScreenOn = true;
        this.lastUpdate = 1457836462781L;
        this.ifbCountries = "";
        this.delayCountries = "";
        this.activeServer = false;
        this.isPlayHandler = true;
        this.supportNative = false;
        this.supportInter = false;
        this.typeAds = "random";
        this.supportAdaptiveBanner = false;
        this.waitingShowInter = 0;
        this.urlDefaultInfo = "";
        this.urlStorageFailed = "";
        this.countryCodeURL = "";
        this.originStoragePattern = "";
        this.checkServer = "";
        this.checkStorage = "";
        this.interUnitId = "";
        this.endpointMnt = "";
        this.delayConfig = "";
        this.latestVersion = "";
        this.packageName = "";
    }

    public static CommonInfo newCommonInfo(Preferences preferences) {
        // Reads ring_req_server, setting_storage, ring_req_storage and notify_domain with the
        // matching RequestConfig value passed as the second argument. setting_domain_clt is read
        // through getStringOrEmpty, so an empty stored value is resolved later by getServerClt's
        // fallback to getServer. The coordinator flag is read with true passed as its default.
        return new CommonInfo().setServer(preferences.getServer()).setReqServer(preferences.getString("ring_req_server", RequestConfig.formatRingtone)).setStorage(preferences.getString("setting_storage", RequestConfig.formatDetail)).setReqStorage(preferences.getString("ring_req_storage", RequestConfig.formatDetail)).setServerNtf(preferences.getString("notify_domain", RequestConfig.formatCategory)).setServerClt(preferences.getStringOrEmpty("setting_domain_clt")).setCoordinator(preferences.getBooleanOrDefault("coordinator", true));
    }

    public int getAdCount() {
        return this.adCount;
    }

    public int getAwaitSend() {
        return this.awaitSend;
    }

    public String getCheckServer() {
        return this.checkServer;
    }

    public String getCheckStorage() {
        return this.checkStorage;
    }

    public String getCountryCodeURL() {
        return this.countryCodeURL;
    }

    public String getDelayConfig() {
        return this.delayConfig;
    }

    public String getDelayCountries() {
        return this.delayCountries;
    }

    public String getEndpointMnt() {
        return this.endpointMnt;
    }

    public String getIfbCountries() {
        return this.ifbCountries;
    }

    public String getInterUnitId() {
        return this.interUnitId;
    }

    public Long getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLatestVersion() {
        return this.latestVersion;
    }

    public int getMaxItems() {
        return this.maxItems;
    }

    public int getMaxListen() {
        return this.maxListen;
    }

    public int getNativeAdCount() {
        return this.nativeAdCount;
    }

    public String getOriginStoragePattern() {
        return this.originStoragePattern;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getReqServer() {
        // Chains through getServer, so with both reqServer and server unset the result is
        // RequestConfig.formatRingtone.
        if (this.reqServer == null || this.reqServer.isEmpty()) return this.getServer();
        return this.reqServer;
    }

    public String getReqStorage() {
        // Falls back straight to formatDetail, not to getStorage, so a custom storage value is not
        // inherited here.
        if (this.reqStorage == null || this.reqStorage.isEmpty()) return RequestConfig.formatDetail;
        return this.reqStorage;
    }

    public String getScenarioNotify() {
        return this.scenarioNotify;
    }

    public String getServer() {
        // Root of the fallback chain used by getReqServer and getServerClt.
        if (this.server == null || this.server.isEmpty()) return RequestConfig.formatRingtone;
        return this.server;
    }

    public String getServerClt() {
        // For example, with server set and serverClt empty, the client domain is the same as
        // server.
        if (this.serverClt == null || this.serverClt.isEmpty()) return this.getServer();
        return this.serverClt;
    }

    public String getServerNtf() {
        // Falls back to formatCategory independently of the server chain.
        if (this.serverNtf == null || this.serverNtf.isEmpty()) return RequestConfig.formatCategory;
        return this.serverNtf;
    }

    public String getStorage() {
        // Shares the formatDetail fallback with getReqStorage, but the two are read from separate
        // preference keys.
        if (this.storage == null || this.storage.isEmpty()) return RequestConfig.formatDetail;
        return this.storage;
    }

    public String getSupportOpenWeb() {
        return this.supportOpenWeb;
    }

    public String getTypeAds() {
        return this.typeAds;
    }

    public String getUrlDefaultInfo() {
        return this.urlDefaultInfo;
    }

    public String getUrlStorageFailed() {
        return this.urlStorageFailed;
    }

    public long getWaitingShowInter() {
        return this.waitingShowInter;
    }

    public boolean isActiveServer() {
        return this.activeServer;
    }

    public boolean isCheckServer() {
        return this.isCheckServer;
    }

    public boolean isCoordinator() {
        return this.isCoordinator;
    }

    public boolean isKeepScreenOn() {
        return this.keepScreenOn;
    }

    public boolean isLogPlay() {
        return this.isLogPlay;
    }

    public boolean isPlayHandler() {
        return this.isPlayHandler;
    }

    public boolean isSupportAdaptiveBanner() {
        return this.supportAdaptiveBanner;
    }

    public boolean isSupportApplovin() {
        return this.supportApplovin;
    }

    public boolean isSupportApplovinInter() {
        return this.supportApplovinInter;
    }

    public boolean isSupportInter() {
        return this.supportInter;
    }

    public boolean isSupportIronsrc() {
        return this.supportIronsrc;
    }

    public boolean isSupportNative() {
        return this.supportNative;
    }

    public boolean isSupportS3Default() {
        return this.supportS3Default;
    }

    /**
     * The only setters here are for the fields newCommonInfo fills; each returns this so that
     * chain works.
     */
    public CommonInfo setCoordinator(boolean bl) {
        this.isCoordinator = bl;
        return this;
    }

    public CommonInfo setReqServer(String string) {
        this.reqServer = string;
        return this;
    }

    public CommonInfo setReqStorage(String string) {
        this.reqStorage = string;
        return this;
    }

    public CommonInfo setServer(String string) {
        this.server = string;
        return this;
    }

    public CommonInfo setServerClt(String string) {
        this.serverClt = string;
        return this;
    }

    public CommonInfo setServerNtf(String string) {
        this.serverNtf = string;
        return this;
    }

    public CommonInfo setStorage(String string) {
        this.storage = string;
        return this;
    }
}
