/*
 * Forwards RingtonePlayer events to DetailActivity, turning each into progress, icon and button
 * updates. Loading and completion also reattach the activity's progress bar and playing icon to
 * the player.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

class PlayerCallbackAdapter implements RingtonePlayer.PlayerListener {

    final DetailActivity activity;

    PlayerCallbackAdapter(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoading(Ringtone ringtone) {
        activity.hideProgress();

        activity.resetPlayerState();

        activity.player.attachViews(activity.progressBar, activity.playingIcon);

        activity.updateDuration();

        activity.resetButtons();
    }

    @Override
    public void onReady(Ringtone ringtone) {
        // A null ringtone is ignored, and offline ones never enable play here.
        if (ringtone == null) {
            return;
        }
        if (ringtone.isOnline()) {

            activity.enablePlay();

            activity.showPlayButton();
        }
    }

    @Override
    public void onPlay(Ringtone ringtone) {
        // Playing switches the icon to pause and starts the progress display; pause and stop only
        // hide it.
        activity.showPauseIcon();

        activity.startProgress();
    }

    @Override
    public void onPause(Ringtone ringtone) {
        activity.hideProgress();
    }

    @Override
    public void onStop(Ringtone ringtone) {
        activity.hideProgress();
    }

    @Override
    public void onError(Ringtone ringtone) {
        activity.startProgress();
    }

    @Override
    public void onComplete(Ringtone ringtone) {
        activity.player.attachViews(activity.progressBar, activity.playingIcon);
    }
}
