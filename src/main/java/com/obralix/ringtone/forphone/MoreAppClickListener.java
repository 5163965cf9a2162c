/*
 * Handles a click on a more-apps item. The App comes from the view's tag, and a non-empty URL is
 * passed to k.a.a.c_2.a. The click is then logged, and a MoreAppAdapter.ClickTask runs a request
 * built from the app id on the thread pool.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;
import android.view.View;

import com.obralix.ringtone.forphone.model.App;

class MoreAppClickListener
    implements View.OnClickListener
{

    final MoreAppAdapter owner;

    MoreAppClickListener(MoreAppAdapter owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        App app = (App)view.getTag();
        if (app.getUrl() != null && !app.getUrl().isEmpty())
        {
            k.a.a.c_2.a(view.getContext(), app.getUrl());
        }
        AnalyticsTracker.getInstance().logEvent("ClickMoreApp", 1);
        new MoreAppAdapter.ClickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RequestConfig.getInstance().newRequest(app.getId()));
    }
}
