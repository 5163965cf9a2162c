/*
 * Toggles playback of the detail screen's current ringtone on click. An id other than the player's
 * current one starts that ringtone; the same id stops playback, tells the activity and resets the
 * player.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class DetailItemClickListener implements View.OnClickListener {
    final DetailActivity activity;

    DetailItemClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (activity.currentRingtone != null) {
            // Declared before the try so the error log can name it. It stays 0 when the id string
            // does not parse, because Integer.valueOf throws before the assignment.
            int id = 0;
            try {
                id = Integer.valueOf(activity.currentRingtone.getId());
                if (activity.player.getCurrentId() != id) {
                    activity.prepareToPlay();
                    activity.player.setCurrentId(id);
                    activity.player.play(activity.currentRingtone, activity, activity.progressBar, activity.playingIcon);
                } else {
                    activity.player.stop(activity.progressBar, activity.playingIcon);
                    activity.onStopPlaying();
                    activity.player.reset();
                }
            } catch (Exception e) {
                Logger.logError(e, "Ringtones", "error item click at ringtone:" + id);
            }
        }
    }
}
