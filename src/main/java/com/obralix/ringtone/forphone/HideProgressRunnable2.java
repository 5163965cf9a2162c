package com.obralix.ringtone.forphone;

import android.view.View;

class HideProgressRunnable2 implements Runnable {

    final BaseListFragment owner;

    HideProgressRunnable2(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Posted by hideProgress, which has already checked that progressBar is non-null.
        owner.progressBar.setVisibility(View.GONE);
    }
}
