package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.text.TextUtils;

import com.obralix.ringtone.forphone.model.CommonInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Ignored unless task.isSuccessful() is true, or when the value is empty or contains "&quot;". The config is
 * applied only while the stored server contains "min". Parsing happens here and applying happens
 * on a new thread.
 */
final class ConfigFetchListener implements OnCompleteListener<Boolean> {
    final Activity activity;

    ConfigFetchListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        if (!task.isSuccessful()) {
            return;
        }
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String configJson = config.getString(Logger.buildRemoteConfigKey(activity.getApplicationContext(), "configs"));
        if (!TextUtils.isEmpty(configJson) && !configJson.contains("&quot;")) {
            Logger.remoteConfigEnabled = true;
        }

        if (!TextUtils.isEmpty(configJson) && !configJson.contains("&quot;")
                && Preferences.getInstance().getServer().contains("min")) {
            final MainApplication application = (MainApplication) activity.getApplication();
            final CommonInfo configInfo = MainApplication.parseCommonInfo(configJson);
            new Thread(new ConfigApplyTask(this, application, configInfo)).start();
        }
    }
}
