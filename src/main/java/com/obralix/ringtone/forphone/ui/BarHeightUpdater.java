/*
 * Runnable, posted to one equalizer bar, that sets the bar's layout height to a random fraction of
 * the owner view's measured height and then redraws it.
 */
package com.obralix.ringtone.forphone.ui;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Random;

class BarHeightUpdater implements Runnable {

    final View bar;
    final Random random;
    final EqualizerAnimator owner;

    BarHeightUpdater(EqualizerAnimator owner, Random random, View bar){
        this.owner = owner;
        this.random = random;
        this.bar = bar;
    }

    @Override
    public void run() {
        // nextFloat lies in [0, 1), so with viewHeight 120 and a draw of 0.5 the bar becomes 60
        // pixels tall.
        float newHeight = random.nextFloat() * owner.equalizerView.viewHeight;
        // The cast requires the bar to sit inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bar.getLayoutParams();
        params.height = (int) newHeight;
        bar.setLayoutParams(params);
        bar.invalidate();
    }
}
