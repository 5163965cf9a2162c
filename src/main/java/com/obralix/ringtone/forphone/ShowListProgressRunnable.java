/*
 * Runnable that makes a list fragment's progress bar visible; it keeps the fragment and reads its
 * progressBar field only when run.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

class ShowListProgressRunnable implements Runnable {

    final BaseListFragment owner;

    ShowListProgressRunnable(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by showProgress, which has already checked that progressBar is non-null.
        owner.progressBar.setVisibility(View.VISIBLE);
    }
}
