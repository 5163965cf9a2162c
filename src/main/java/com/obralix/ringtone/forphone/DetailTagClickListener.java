/*
 * Handles taps on the detail screen's save buttons. It reads the requested action from the tapped
 * view's tag, then either toggles the favorite or starts or queues the set action for the current
 * ringtone.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class DetailTagClickListener implements View.OnClickListener {

    final DetailActivity activity;

    DetailTagClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RingtoneTagTypes.SaveAction tagType = (RingtoneTagTypes.SaveAction) v.getTag();
        // An untagged view is treated as a ringtone request.
        if (tagType == null) {
            tagType = RingtoneTagTypes.SaveAction.RINGTONE;
        }

        if (activity.currentRingtone == null) {
            AnalyticsTracker.getInstance().logEvent("SetRingtoneError", 1);
            return;
        }
        if (tagType == RingtoneTagTypes.SaveAction.FAVORITE) {
            activity.toggleFavorite();
            return;
        }

        // Only online ringtones need the network; the favorite toggle above skips this check.
        if (activity.currentRingtone.isOnline() && !NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            activity.showMessage(R.string.internet_disconnected);
            return;
        }

        if (RingtonePlayer.getInstance().isPlaying()) {
            RingtonePlayer.getInstance().pause();
        }

        // The action is stored before branching, so it is known both when it runs now and when it
        // waits for the pending download.
        DetailActivity.pendingType = tagType;
        if (activity.waitingForDownload) {
            activity.showDownloadPending();
        } else {
            activity.handleSetAction(tagType);
        }

    }
}
