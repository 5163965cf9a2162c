/*
 * Shows a toast of the given string resource and duration through StartActivity's application
 * context, and logs any exception from building or showing it instead of throwing.
 */
package com.obralix.ringtone.forphone;

import android.widget.Toast;

class StartActivityToastRunnable
    implements Runnable
{

    final StartActivity activity;
    final int textResId;
    final int duration;

    StartActivityToastRunnable(StartActivity activity, int textResId, int duration)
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
            Logger.logError(exception, StartActivityToastRunnable.class.getSimpleName() + ".showToast() had an error");
        }
    }
}
