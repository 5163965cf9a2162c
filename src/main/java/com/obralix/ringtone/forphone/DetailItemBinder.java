/*
 * Attaches click handling to ringtone list rows on the detail screen. Each row's whole view, play
 * button and favorite button share one listener tied to that row.
 */
package com.obralix.ringtone.forphone;

import androidx.recyclerview.widget.RecyclerView;

class DetailItemBinder implements ViewHolderBinder {

    final DetailActivity activity;

    DetailItemBinder(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindClickListeners(RecyclerView.ViewHolder viewHolder) {
        try {
            RingtoneAdapter.RingtoneViewHolder ringtoneViewHolder = (RingtoneAdapter.RingtoneViewHolder) viewHolder;

            RingtoneItemClickListener clickListener = new RingtoneItemClickListener(this, ringtoneViewHolder);

            ringtoneViewHolder.rowView.setOnClickListener(clickListener);
            ringtoneViewHolder.playView.setOnClickListener(clickListener);
            ringtoneViewHolder.favoriteView.setOnClickListener(clickListener);
        } catch (Exception e) {
            // A holder of any other type fails the cast. The error is logged and that holder gets
            // no listeners.
            Logger.logError(e);
        }
    }
}
