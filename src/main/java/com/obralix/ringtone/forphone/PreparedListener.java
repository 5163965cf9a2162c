package com.obralix.ringtone.forphone;

import android.media.MediaPlayer;

import com.obralix.ringtone.forphone.model.Ringtone;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final RingtonePlayer.PlayRunnable parentTask;
    final RingtonePlayer player;
    final BaseActivity task;
    final Ringtone ringtone;

    PreparedListener(RingtonePlayer.PlayRunnable playRunnable, RingtonePlayer player2, BaseActivity activity, Ringtone data) {
        parentTask = playRunnable;
        player = player2;
        task = activity;
        ringtone = data;
    }

    @Override
    public void onPrepared(MediaPlayer player2) {
        // The watchdog is cancelled first so a late preparation does not also hit onFinish's error
        // path. Playback starts only if the player is still active, since a stop may have happened
        // while preparing.
        RingtonePlayer.PlayerCountDownTimer.cancelTimer();
        if (player.active && !parentTask.shouldAbortOnline(task, player, ringtone)) {
            player.startPlayer();
        }
    }
}
