/*
 * Starts playback once the source is prepared, copies the media duration into the player and its
 * current ringtone, clears the ringtone's loading state, then schedules the progress display.
 */
package com.obralix.ringtone.forphone;

class PlayerPrepareRunnable implements Runnable {
    final RingtonePlayer player;
    PlayerPrepareRunnable(RingtonePlayer ringtonePlayer) {
        this.player =  ringtonePlayer;
    }
    @Override
    public void run() {

        RingtonePlayer.getInstance().mediaPlayer.start();
        this.player.durationMs = this.player.mediaPlayer.getDuration();
        this.player.ringtone.setLoading(false).setDuration(this.player.durationMs);
        this.player.showProgressLater();
    }
}
