/*
 * Writes the current Unix time in seconds to AdTimer and, when flush is true, also calls
 * AdTimer.showAd; any exception is logged.
 */
package com.obralix.ringtone.forphone;

import ads.app.timer.AdTimer;

class UpdateTimeRunnable
    implements Runnable
{

    final StatsReporter owner;
    final boolean flush;

    UpdateTimeRunnable(StatsReporter owner, boolean flush)
    {
        this.owner = owner;
        this.flush = flush;
    }

    public void run()
    {
        try
        {
            // Integer division truncates, so 5999 ms gives 5 seconds.
            AdTimer.setTime(System.currentTimeMillis() / 1000L);
            if (flush)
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
