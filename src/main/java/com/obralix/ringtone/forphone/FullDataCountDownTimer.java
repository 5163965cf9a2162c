/*
 * A timer that acts only when it finishes, because onTick is empty. On finish it sets
 * "getfulldata" to true and calls clearCache on what put returns. It then points RequestConfig at
 * the stored server and drops the cached online ringtone list.
 */
package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;

class FullDataCountDownTimer extends CountDownTimer
{

    final MainApplication.ConfigLoadTask owner;
    final Preferences preferences;

    FullDataCountDownTimer(MainApplication.ConfigLoadTask owner, long millisInFuture, long countDownInterval, Preferences preferences)
    {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
        this.preferences = preferences;
    }

    public void onFinish()
    {
        preferences.put("getfulldata", true).clearCache();
        RequestConfig.getInstance().setDomain(preferences.getServer());
        Logger.onlineRingtones = null;
    }

    public void onTick(long millisUntilFinished)
    {
    }
}
