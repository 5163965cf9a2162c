/*
 * Binds one ItemClickListener to each row's four clickable views. When the row holds the ringtone
 * the owner is playing, it also hands the row's progress bar and status icon to RingtonePlayer, so
 * a recycled row shows playback state.
 */
package com.obralix.ringtone.forphone;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.ringtone.forphone.model.Ringtone;

class ItemViewBinder implements ViewHolderBinder {

    final BaseListFragment owner;

    ItemViewBinder(BaseListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void bindClickListeners(RecyclerView.ViewHolder viewHolder) {
        try {
            RingtoneAdapter.RingtoneViewHolder ringtoneHolder = (RingtoneAdapter.RingtoneViewHolder) viewHolder;
            ItemClickListener clickListener = new ItemClickListener(this, ringtoneHolder);
            ringtoneHolder.rowView.setOnClickListener(clickListener);
            ringtoneHolder.statusIcon.setOnClickListener(clickListener);
            ringtoneHolder.detailButton.setOnClickListener(clickListener);
            ringtoneHolder.actionButton.setOnClickListener(clickListener);

            Ringtone ringtone = (Ringtone) ringtoneHolder.rowView.getTag(R.id.id_set_tag_ringtone);
            // playingId is an int and the ringtone id a string, so both are compared as strings.
            // The default -1 matches only an id of "-1".
            if (ringtone != null && String.valueOf(owner.playingId).equals(ringtone.getId())) {
                RingtonePlayer.getInstance().attachViews(ringtoneHolder.progressBar, ringtoneHolder.statusIcon);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
