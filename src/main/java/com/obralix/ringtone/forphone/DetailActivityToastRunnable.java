/*
 * Shows a toast of the given string resource and duration through DetailActivity's application
 * context, and logs any exception from building or showing it instead of throwing.
 */
package com.obralix.ringtone.forphone;

import android.widget.Toast;

class DetailActivityToastRunnable
    implements Runnable
{

    final DetailActivity activity;
    final int textResId;
    final int duration;

    DetailActivityToastRunnable(DetailActivity activity, int textResId, int duration)
    {
        this.activity = activity;
        this.textResId = textResId;
        this.duration = duration;
    }

    /**
     * Toast needs a thread with a Looper, so run this on one such as the main thread.
     */
    public void run()
    {
        try
        {
            Toast.makeText(activity.getApplicationContext(), textResId, duration).show();
        }
        catch (Exception exception)
        {
            Logger.logError(exception, DetailActivityToastRunnable.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
