package com.obralix.ringtone.forphone;

import ads.app.timer.AdTimer;

class UpdateTimeRunnable
    implements Runnable
{

    final StatsReporter owner;
    final boolean showAd;

    UpdateTimeRunnable(StatsReporter statsreporter, boolean flag)
    {
        super();
        owner = statsreporter;
        showAd = flag;
    }

    public void run()
    {
        try
        {
            // Time is stored in whole seconds, so 1500 ms becomes 1. It is set before any ad is
            // shown.
            AdTimer.setTime(System.currentTimeMillis() / 1000L);
            if (showAd)
            {
                AdTimer.showAd();
            }
        }
        catch (Exception exception)
        {
            Logger.logError(exception);
        }
    }
}
