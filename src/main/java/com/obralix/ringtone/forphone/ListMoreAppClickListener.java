/*
 * Handles taps on a promoted-app entry in the ringtone list. The view's tag must hold the App. Its
 * URL, when non-empty, is passed to k.a.a.c_2.a, and its id is reported in the background, after
 * which two analytics events are logged.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;
import android.view.View;

import com.obralix.ringtone.forphone.model.App;

class ListMoreAppClickListener implements View.OnClickListener {

    final RingtoneAdapter adapter;

    ListMoreAppClickListener(RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        App app = (App) view.getTag();

        if (app.getUrl() != null && !app.getUrl().isEmpty()) {
            k.a.a.c_2.a(view.getContext(), app.getUrl());
        }

        // The click request is sent even when the app has no URL.
        new RingtoneAdapter.MoreAppClickTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, RequestConfig.getInstance().newRequest(app.getId()));

        AnalyticsTracker.getInstance().logEvent("ClickMoreApp", 1);
        AnalyticsTracker.getInstance().logEvent("MoreAppFrListRing", 1);
    }
}
