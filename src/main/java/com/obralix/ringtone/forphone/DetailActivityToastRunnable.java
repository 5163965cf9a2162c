package com.obralix.ringtone.forphone;

import android.widget.Toast;

class DetailActivityToastRunnable
    implements Runnable
{

    final DetailActivity activity;
    final int textResId;
    final int duration;

    DetailActivityToastRunnable(DetailActivity detailactivity, int i, int j)
    {
        super();
        activity = detailactivity;
        textResId = i;
        duration = j;
    }

    /**
     * Errors from building or showing the toast are logged, not rethrown, so the thread that
     * posted this runnable keeps running.
     */
    public void run()
    {
        try
        {
            Toast.makeText(activity.getApplicationContext(), textResId, duration).show();
        }
        catch (Exception exception)
        {
            Logger.logError(exception, (new StringBuilder()).append(DetailActivityToastRunnable.class.getSimpleName()).append(".showToast() had an error").toString());
        }
    }
}
