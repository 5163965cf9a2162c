/*
 * Pauses the shared player only while it reports playing, clearing its playing flag before pausing
 * the media player, so a repeated run does nothing.
 */
package com.obralix.ringtone.forphone;

class PlayerPauseRunnable implements Runnable {
    final RingtonePlayer player;
    PlayerPauseRunnable(RingtonePlayer ringtonePlayer) {
        this.player = ringtonePlayer;
    }

    @Override
    public void run() {
        if (this.player.isPlaying()) {
            this.player.playing = false;
            this.player.mediaPlayer.pause();
        }
    }
}
