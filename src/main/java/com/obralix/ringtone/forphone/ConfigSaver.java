package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.CommonInfo;

/**
 * Copies each server setting in CommonInfo into Preferences under fixed keys. Readers use the
 * same strings, for example AdManager reads "inter_unit_id" and "waitingShowNextInter", so
 * renaming a key here breaks them.
 */
public class ConfigSaver {
    /**
     * Saves the server config to the settings store
     */
    public static void save(CommonInfo commonInfo) {
        Preferences settings = Preferences.getInstance();
        //them key cho setting
        settings.put("setting_server", commonInfo.getServer());
        settings.put("ring_req_server", commonInfo.getReqServer());
        settings.put("setting_domain_clt", commonInfo.getServerClt());

        settings.put("setting_storage", commonInfo.getStorage());
        settings.put("ring_req_storage", commonInfo.getReqStorage());
        settings.put("notify_domain", commonInfo.getServerNtf());
        settings.put("await_send", commonInfo.getAwaitSend());

        // bien lay tu sever
        settings.put("max_listen", commonInfo.getMaxListen());
        settings.put("ad_count", commonInfo.getAdCount());
        settings.put("native_ad_count", commonInfo.getNativeAdCount());

        settings.put("STYLE_ADS", commonInfo.getTypeAds());
        settings.put("supportNative", commonInfo.isSupportNative());
        settings.put("supportInter", commonInfo.isSupportInter());
        settings.put("support_app_lovin", commonInfo.isSupportApplovin());
        settings.put("support_app_lovin_inter", commonInfo.isSupportApplovinInter());

        settings.put("supportIronsrc", commonInfo.isSupportIronsrc());
        settings.put("support_adaptive_banner", commonInfo.isSupportAdaptiveBanner());
        settings.put("log_play", commonInfo.isLogPlay());
        settings.put("checkServer", commonInfo.isCheckServer());
        settings.put("play_handler", commonInfo.isPlayHandler());
        settings.put("keep_screen_on", commonInfo.isKeepScreenOn());
        settings.put("waitingShowNextInter", commonInfo.getWaitingShowInter());

        settings.put("supportOpenWeb", commonInfo.getSupportOpenWeb());
        settings.put("coordinator", commonInfo.isCoordinator());
        settings.put("inter_unit_id", commonInfo.getInterUnitId());

        settings.put("scenario_notify", commonInfo.getScenarioNotify());
        settings.put("delay_config_key", commonInfo.getDelayConfig());

        // check app version
        settings.put("latest_version_app", commonInfo.getLatestVersion());
        // check update app
        settings.put("update_pkg_name_key", commonInfo.getPackageName());

        // Runs only after every key is written. New keys belong above this call.
        settings.clearCache();
    }
}
