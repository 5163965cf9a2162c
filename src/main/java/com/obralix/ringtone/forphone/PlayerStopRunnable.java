/*
 * Stops the player's media player and resets it to idle so it can take a new source; any
 * exception, such as an illegal state, is logged rather than thrown.
 */
package com.obralix.ringtone.forphone;

class PlayerStopRunnable implements Runnable {
    final RingtonePlayer player;
    PlayerStopRunnable(RingtonePlayer ringtonePlayer) {
        this.player = ringtonePlayer;
    }

    @Override
    public void run() {
        try {
            this.player.mediaPlayer.stop();
            this.player.mediaPlayer.reset();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
