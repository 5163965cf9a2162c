/*
 * Hides the list fragment's progress bar. BaseListFragment.hideProgress checks that the bar is
 * set, then runs this on the UI thread.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class HideListProgressRunnable implements Runnable {

    final BaseListFragment owner;

    HideListProgressRunnable(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.progressBar.setVisibility(View.GONE);
    }
}
