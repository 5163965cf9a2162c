package com.obralix.ringtone.forphone;

import android.view.View;

class HideStatusViewRunnable implements Runnable {

    final SearchFragment owner;

    HideStatusViewRunnable(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // centerProgressBar must already be set. Nothing checks it here.
        owner.centerProgressBar.setVisibility(View.GONE);
    }
}
