/*
 * MediaPlayer error handler for one play attempt. It cancels the shared countdown timer, then
 * calls fetchRingtone again if the player still reports playing and shouldAbortOnline does not
 * tell it to stop. Returning true marks the error as handled, so MediaPlayer does not call its
 * completion listener as well.
 */
package com.obralix.ringtone.forphone;

import android.media.MediaPlayer;

import com.obralix.ringtone.forphone.model.Ringtone;

class RingtoneErrorListener implements MediaPlayer.OnErrorListener {
    final RingtonePlayer.PlayRunnable playRunnable;
    final RingtonePlayer player;
    final BaseActivity activity;
    final Ringtone ringtone;
    RingtoneErrorListener(RingtonePlayer.PlayRunnable playRunnable, RingtonePlayer player, BaseActivity activity, Ringtone ringtone) {
        this.playRunnable = playRunnable;
        this.player = player;
        this.activity = activity;
        this.ringtone = ringtone;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        RingtonePlayer.PlayerCountDownTimer.cancelTimer();
        if (player.isPlaying() && !playRunnable.shouldAbortOnline(activity, player, ringtone)) {
            player.fetchRingtone();
        }
        return true;
    }
}
