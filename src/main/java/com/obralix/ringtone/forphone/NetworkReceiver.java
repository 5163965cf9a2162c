package com.obralix.ringtone.forphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

class NetworkReceiver extends BroadcastReceiver {
    final StartActivity activity;

    NetworkReceiver(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // isLoadingApps stops repeated connectivity broadcasts from starting a second load task.
        // Without a network, the home spinner is hidden instead; a load under way keeps it.
        if (!this.activity.isLoadingApps && NetworkUtil.isNetworkAvailable(context)) {
            this.activity.isLoadingApps = true;
            this.activity.loadAppsTask = new StartActivity.LoadAppsTask(this.activity);
            this.activity.loadAppsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            activity.findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
        }
    }
}
