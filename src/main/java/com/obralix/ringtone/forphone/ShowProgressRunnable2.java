package com.obralix.ringtone.forphone;

import android.view.View;

class ShowProgressRunnable2 implements Runnable {

    final BaseListFragment owner;

    ShowProgressRunnable2(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by showProgress, which has already checked that progressBar is non-null.
        owner.progressBar.setVisibility(View.VISIBLE);
    }
}
