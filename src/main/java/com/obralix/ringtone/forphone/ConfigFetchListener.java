package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.text.TextUtils;

import com.obralix.ringtone.forphone.model.CommonInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ignored unless task.e() is true, or when the value is empty or contains "&quot;". The config is
 * applied only while the stored server contains "min". Parsing happens here and applying happens
 * on a new thread.
 */
final class ConfigFetchListener implements c.c.b.a.g.c_2<Boolean> {
    final Activity activity;

    ConfigFetchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void a(c.c.b.a.g.h_2<Boolean> task) {
        if (!task.e()) {
            return;
        }
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String server = config.getString(RingtoneUtils.buildCacheName(activity.getApplicationContext(), "configs"));
        if (!TextUtils.isEmpty(server) && !server.contains("&quot;")) {
            RingtoneUtils.remoteConfigEnabled = true;
        }

        if (!TextUtils.isEmpty(server) && !server.contains("&quot;")
                && SettingsStore.getInstance().getServer().contains("min")) {
            final MainApplication application = (MainApplication) activity.getApplication();
            final CommonInfo configInfo = MainApplication.parseCommonInfo(server);
            new Thread(new ConfigApplyTask(this, application, configInfo)).start();
        }
    }
}
