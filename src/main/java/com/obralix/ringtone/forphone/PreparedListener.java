/*
 * Handles the MediaPlayer prepared callback. It first cancels the load-timeout timer, so a slow
 * but successful load is not treated as a failure.
 */
package com.obralix.ringtone.forphone;

import android.media.MediaPlayer;

import com.obralix.ringtone.forphone.model.Ringtone;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final RingtonePlayer.PlayRunnable playRunnable;
    final RingtonePlayer player;
    final BaseActivity activity;
    final Ringtone ringtone;

    PreparedListener(RingtonePlayer.PlayRunnable playRunnable, RingtonePlayer player, BaseActivity activity, Ringtone ringtone) {
        this.playRunnable = playRunnable;
        this.player = player;
        this.activity = activity;
        this.ringtone = ringtone;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        RingtonePlayer.PlayerCountDownTimer.cancelTimer();
        // active is false if playback was stopped during preparation, so a late prepare does not
        // start audio; on older devices the online check can also fail the attempt here.
        if (player.active && !playRunnable.shouldAbortOnline(activity, player, ringtone)) {
            player.startPlayer();
        }
    }
}
