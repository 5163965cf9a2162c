/*
 * Runnable that sets a fixed image resource on an ImageView when run, so the update can be posted
 * to the thread that owns the view; it also holds the player it was made for.
 */
package com.obralix.ringtone.forphone;

import android.widget.ImageView;

class ImageResourceRunnable implements Runnable {
    final RingtonePlayer player;
    final ImageView imageView;
    final int resId;
    ImageResourceRunnable(RingtonePlayer ringtonePlayer, ImageView imageView, int resId) {
        this.player =ringtonePlayer;
        this.imageView = imageView;
        this.resId = resId;
    }

    @Override
    public void run() {
        this.imageView.setImageResource(this.resId);
    }
}
