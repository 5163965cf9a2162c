/*
 * When a MediaPlayer finishes, stops all playback on the host RingtonePlayer and then tells it the
 * state is "completed".
 */
package com.obralix.ringtone.forphone;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final RingtonePlayer playerHost;

    PlaybackCompletionListener(RingtonePlayer host) {
        playerHost = host;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playerHost.stopAll();
        playerHost.notifyState("completed");
    }
}
