/*
 * Starts or resumes the media player, marks the player as playing, refreshes its cached duration,
 * then notifies listeners and schedules the progress display, in that order.
 */
package com.obralix.ringtone.forphone;

class PlayerStartRunnable implements Runnable {
    final RingtonePlayer player;
    PlayerStartRunnable(RingtonePlayer ringtonePlayer) {
       this.player =ringtonePlayer;
    }

    @Override
    public void run() {
        this.player.mediaPlayer.start();
        this.player.playing = true;
        this.player.durationMs = this.player.mediaPlayer.getDuration();
        this.player.notifyPlaying();
        this.player.showProgressLater();
    }
}
