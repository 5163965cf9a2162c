/*
 * Background loop that, while the view's animating flag stays true, posts a BarHeightUpdater to
 * every bar about every 80 ms, so the height changes run on the UI thread while this thread only
 * schedules them.
 */
package com.obralix.ringtone.forphone.ui;

import android.view.View;

import java.util.Random;

class EqualizerAnimator implements Runnable {

    final EqualizerView equalizerView;

    EqualizerAnimator(EqualizerView equalizerView) {
        this.equalizerView = equalizerView;
    }

    @Override
    public void run() {
        Random random = new Random();
        while (equalizerView.animating) {
            for (int i = 0; i < equalizerView.bars.size(); i++) {
                View bar = equalizerView.bars.get(i);
                bar.post(new BarHeightUpdater(this, random, bar));
            }

            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
