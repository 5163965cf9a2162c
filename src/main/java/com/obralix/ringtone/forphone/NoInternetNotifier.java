/*
 * Tells the user there is no connection; NetworkUtil posts it to the main thread. The first five
 * runs per process open DialogRequireInternet. Later runs, and any run where starting that screen
 * fails, show a short toast instead.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class NoInternetNotifier implements Runnable {

    final Context context;

    NoInternetNotifier(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        if (NetworkUtil.noInternetPromptCount < 5) {
            NetworkUtil.noInternetPromptCount++;
            Logger.logDebug("mIsShowToast = " + NetworkUtil.noInternetPromptCount);
            try {
                Intent intent = new Intent(context, DialogRequireInternet.class);
                // NEW_TASK is required because the screen is started from the application context,
                // not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
        Toast.makeText(context, context.getString(R.string.internet_disconnected), Toast.LENGTH_SHORT).show();
    }
}
