// Stand-in for Play services Tasks, used because the real library can't be had here: a task already completed successfully.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    public boolean isSuccessful() {
        return true;
    }

    /** Posts onComplete to the main looper. */
    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        // The activity is ignored, where the real task drops the listener when that activity
        // stops.
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
