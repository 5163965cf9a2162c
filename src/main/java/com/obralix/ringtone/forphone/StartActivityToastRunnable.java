package com.obralix.ringtone.forphone;

import android.widget.Toast;

class StartActivityToastRunnable
    implements Runnable
{

    final StartActivity activity;
    final int textResId;
    final int duration;

    StartActivityToastRunnable(StartActivity startactivity, int i, int j)
    {
        super();
        activity = startactivity;
        textResId = i;
        duration = j;
    }

    /**
     * Errors from building or showing the toast are logged, not rethrown, so the posting thread
     * carries on.
     */
    public void run()
    {
        try
        {
            Toast.makeText(activity.getApplicationContext(), textResId, duration).show();
        }
        catch (Exception exception)
        {
            Logger.logError(exception, (new StringBuilder()).append(StartActivityToastRunnable.class.getSimpleName()).append(".showToast() had an error").toString());
        }
    }
}
