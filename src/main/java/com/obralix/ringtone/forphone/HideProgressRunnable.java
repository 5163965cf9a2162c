/*
 * Resets a progress bar to zero and hides it; RingtonePlayer posts it to the main looper whenever
 * it stops showing progress.
 */
package com.obralix.ringtone.forphone;

import android.view.View;
import android.widget.ProgressBar;

class HideProgressRunnable implements Runnable {
    final ProgressBar progressBar;
    final RingtonePlayer owner;

    HideProgressRunnable(RingtonePlayer owner, ProgressBar progressBar) {
        this.owner = owner;
        this.progressBar = progressBar;
    }

    @Override
    public void run() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.GONE);
    }
}
