/*
 * Applies a SearchFragment download update to the playing row. Only results keyed "UpdateDownload"
 * are used: the new online flag and file are copied onto the adapter item at playingPosition, and
 * that row is redrawn while the position is still in range. Nothing happens without an adapter or
 * a playing position.
 */
package com.obralix.ringtone.forphone;

import com.obralix.ringtone.forphone.model.Ringtone;

class DownloadUpdateListener implements ResultCallback<Ringtone> {

    final SearchFragment owner;

    DownloadUpdateListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(KeyValue<Ringtone> result) {
        RingtoneAdapter adapter = (RingtoneAdapter) owner.recyclerView.getAdapter();
        if (adapter == null || owner.playingPosition < 0) {
            return;
        }
        if (result.getKey().equals("UpdateDownload")) {
            Ringtone ringtone = result.getValue();
            Ringtone item = adapter.getItem(owner.playingPosition);
            if (item != null) {
                item.online(ringtone.isOnline()).file(ringtone.getFile());
            }
            if (owner.recyclerView.getAdapter().getItemCount() > owner.playingPosition) {
                owner.recyclerView.getAdapter().notifyItemChanged(owner.playingPosition);
            }
        }
    }
}
