package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

/**
 * A null action means onLoading. Actions are matched case-sensitively, so "Resume" must keep its
 * capital. Unknown actions reach no listener.
 */
class NotifyListenersRunnable implements Runnable {
    final RingtonePlayer player;
    final String action;
    final Ringtone ringtone;
    NotifyListenersRunnable(RingtonePlayer ringtonePlayer, String notifyAction, Ringtone playingRingtone) {
        this.player =ringtonePlayer;
        this.action = notifyAction;
        this.ringtone = playingRingtone;
    }

    @Override
    public void run() {
        // The play count is reported once per stop, however many listeners are registered.
        if ("stop".equals(this.action)) {
            this.player.ringtone.setCurrentPosition(this.player.ringtone.getDuration());
            StatsReporter.getInstance().reportPlayCount(this.player.ringtone);
        }
        for (RingtonePlayer.PlayerListener listener : this.player.listeners.values()) {
            if (this.action == null) {
                listener.onLoading(this.ringtone);
            } else if ("playing".equals(this.action)) {
                listener.onReady(this.ringtone);
            } else if ("pause".equals(this.action)) {
                listener.onPause(this.ringtone);
            } else if ("stop".equals(this.action)) {
                listener.onStop(this.ringtone);
            } else if ("completed".equals(this.action)) {
                listener.onComplete(this.ringtone);
            } else if ("Resume".equals(this.action)) {
                listener.onPlay(this.ringtone);
            } else if ("error".equals(this.action)) {
                listener.onError(this.ringtone);
            }
        }
    }
}
