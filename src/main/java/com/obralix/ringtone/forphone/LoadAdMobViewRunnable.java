/*
 * Lets BannerAdActivity.loadAdMobView run later on whatever thread or handler runs this.
 */
package com.obralix.ringtone.forphone;

class LoadAdMobViewRunnable implements Runnable {
    final BannerAdActivity owner;
    LoadAdMobViewRunnable(BannerAdActivity owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        owner.loadAdMobView();
    }
}
