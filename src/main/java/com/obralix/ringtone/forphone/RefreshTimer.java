/*
 * Ignores ticks and, when the countdown ends, asks the fragment to load collections. showRingtones
 * starts it so collections are added about one second after an online list appears.
 */
package com.obralix.ringtone.forphone;

import android.os.CountDownTimer;

class RefreshTimer extends CountDownTimer {
    final HomeListFragment fragment;

    RefreshTimer(HomeListFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.loadCollections();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
