/*
 * Handles a tap on a collection button. It stops the playing ringtone, clears the playing position
 * and leaves request mode. It then opens a screen titled with the collection's name, loads it by
 * id and logs SelectCollection. Failures, such as a tag that is not a Collection, are only logged.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.obralix.ringtone.forphone.model.Collection;

class CollectionClickListener implements View.OnClickListener {
    final ItemClickBinder owner;

    CollectionClickListener(ItemClickBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View button) {
        try {
            owner.fragment.playingPosition = -1;
            RingtonePlayer.getInstance().pause();

            Collection tag = (Collection) button.getTag();
            if (owner.fragment.requestMode) { //user click collection
                owner.fragment.requestMode = false;
            }
            owner.fragment.getHostActivity().showScreen(tag.getName(), true);
            owner.fragment.loadScreen(tag.getId());
            AnalyticsTracker.getInstance().logEvent("SelectCollection", 1);
        } catch (Exception e) {
            Logger.logDebug("exception " + e);
        }
    }
}
