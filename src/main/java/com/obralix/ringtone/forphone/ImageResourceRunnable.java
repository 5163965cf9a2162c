package com.obralix.ringtone.forphone;

import android.widget.ImageView;

/**
 * Defers setImageResource so it runs on whichever thread executes this runnable.
 */
class ImageResourceRunnable implements Runnable {
    final RingtonePlayer player;
    final ImageView imageView;
    final int resId;
    ImageResourceRunnable(RingtonePlayer ringtonePlayer, ImageView imageView, int actionId) {
        this.player =ringtonePlayer;
        this.imageView = imageView;
        this.resId = actionId;
    }

    @Override
    public void run() {
        this.imageView.setImageResource(this.resId);
    }
}
