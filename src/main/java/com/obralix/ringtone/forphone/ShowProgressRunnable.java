/*
 * Shows the player's progress bar and starts the progress loop through scheduleProgress;
 * showProgressLater posts it to the main looper. Exceptions are printed, not thrown.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class ShowProgressRunnable implements Runnable {
    final RingtonePlayer owner;

    ShowProgressRunnable(RingtonePlayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            if (owner.progressBar != null) {
                owner.progressBar.setVisibility(View.VISIBLE);
                owner.scheduleProgress();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
