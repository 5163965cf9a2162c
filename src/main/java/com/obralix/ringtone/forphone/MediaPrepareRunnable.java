package com.obralix.ringtone.forphone;

class MediaPrepareRunnable implements Runnable {
    final RingtonePlayer.LoadRingtoneTask task;
    final RingtonePlayer player;
    MediaPrepareRunnable(RingtonePlayer.LoadRingtoneTask task, RingtonePlayer player) {
        this.task = task;
        this.player = player;
    }

    @Override
    public void run() {
        try {
            // Resetting first lets setDataSource be called whatever state the previous track left
            // the player in.
            player.mediaPlayer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            player.mediaPlayer.setDataSource(RequestConfig.formatDefault + player.ringtone.getUrl());
            // prepareAsync returns at once; the player reports readiness or errors through its
            // listeners. A failure here is reported as the play's error.
            player.mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            player.reportError(RequestConfig.formatDefault + player.ringtone.getUrl(), e);
        }
    }
}
