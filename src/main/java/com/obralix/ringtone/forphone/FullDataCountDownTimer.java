package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;

class FullDataCountDownTimer extends CountDownTimer
{

    final MainApplication.ConfigLoadTask owner;
    final Preferences analytics;

    FullDataCountDownTimer(MainApplication.ConfigLoadTask configloadtask, long l, long l1, Preferences settingsstore)
    {
        super(l, l1);
        owner = configloadtask;
        analytics = settingsstore;
    }

    /**
     * Only expiry matters here because onTick is empty. It sets the flag, switches the domain and
     * drops the cached online list.
     */
    public void onFinish()
    {
        analytics.put("getfulldata", (Object) Boolean.valueOf(true)).clearCache();
        RequestConfig.getInstance().setDomain(analytics.getServer());
        Logger.onlineRingtones = null;
    }

    public void onTick(long l)
    {
    }
}
