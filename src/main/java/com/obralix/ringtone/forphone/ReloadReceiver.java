/*
 * On any broadcast, whatever its intent, sets the collection title and stops all playback. It then
 * shows progress and rebuilds the fragment's list from its stored collections, logging any
 * exception instead of throwing.
 */
package com.obralix.ringtone.forphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {
    final HomeListFragment fragment;

    ReloadReceiver(HomeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            MainActivity hostActivity = fragment.getHostActivity();
            hostActivity.setTitleRes(R.string.title_collection);
            RingtonePlayer.getInstance().stopAll();
            fragment.showProgress();
            fragment.reloadCollections();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
