/*
 * Keeps the playing row in step with download and favorite changes. Only UpdateDownload and
 * UpdateFavorite results count, and only while an adapter exists and playingPosition is not
 * negative. On PopularScreen the whole list refreshes; elsewhere the playing row copies the
 * online, favorite and file state and is redrawn.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

class RingtoneUpdateListener implements ResultCallback<Ringtone> {
    final HomeListFragment owner;

    RingtoneUpdateListener(HomeListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(KeyValue<Ringtone> result) {
        if (owner.adapter != null && owner.playingPosition >= 0
                && (result.getKey().equals("UpdateDownload") || result.getKey().equals("UpdateFavorite"))) {
            if ("PopularScreen".equals(HomeListFragment.currentScreen)) {
                owner.refreshList();
            } else {
                final Ringtone updatedRingtone = result.getValue();
                Ringtone playingRingtone = owner.adapter.getRingtone(owner.playingPosition);
                if (playingRingtone != null) {
                    playingRingtone.online(updatedRingtone.isOnline()).favorite(updatedRingtone.favorite())
                            .file(updatedRingtone.getFile());
                }
                // Skips the redraw when the list no longer has that row, for example position 5 in
                // a 3-item list.
                if (owner.recyclerView.getAdapter().getItemCount() > owner.playingPosition) {
                    owner.recyclerView.getAdapter().notifyItemChanged(owner.playingPosition);
                }
            }
        }
    }
}
