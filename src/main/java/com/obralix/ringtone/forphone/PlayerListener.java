/*
 * Passes RingtonePlayer events to the list fragment to control the playing row's spinner and the
 * screen-on state. Ready with an online ringtone keeps the screen on and shows the spinner.
 * Loading hides the spinner, and pause and stop hide it and let the screen sleep. Play, complete
 * and error change nothing.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

class PlayerListener implements RingtonePlayer.PlayerListener {

    final BaseListFragment owner;

    PlayerListener(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoading(Ringtone ringtone) {
        owner.hidePlayProgress();
    }

    @Override
    public void onReady(Ringtone ringtone) {
        if (ringtone != null && ringtone.isOnline()) {
            owner.getHostActivity().keepScreenOn();
            owner.showPlayProgress();
        }
    }

    @Override
    public void onPlay(Ringtone ringtone) {
    }

    @Override
    public void onPause(Ringtone ringtone) {
        owner.getHostActivity().allowScreenSleep();
        owner.hidePlayProgress();
    }

    @Override
    public void onStop(Ringtone ringtone) {
        // Stopping, also at the end of a ringtone, releases the screen-on request too.
        owner.getHostActivity().allowScreenSleep();
        owner.hidePlayProgress();
    }

    @Override
    public void onComplete(Ringtone ringtone) {
    }

    @Override
    public void onError(Ringtone ringtone) {
    }
}
