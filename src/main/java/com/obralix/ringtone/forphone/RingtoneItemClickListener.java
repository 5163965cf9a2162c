/*
 * Makes a tapped list row the detail screen's current ringtone. It records the previous index,
 * updates the shown name, then plays the ringtone and refreshes the details.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import com.obralix.ringtone.forphone.model.Ringtone;

class RingtoneItemClickListener implements View.OnClickListener {

    final DetailItemBinder owner;

    final RingtoneAdapter.RingtoneViewHolder viewHolder;

    RingtoneItemClickListener(DetailItemBinder owner, RingtoneAdapter.RingtoneViewHolder viewHolder) {
        this.owner = owner;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // The row must carry its Ringtone under id_set_tag_ringtone. Every view of the row shares
        // this listener, so all of them read the same tag.
        owner.activity.currentRingtone = (Ringtone) viewHolder.rowView.getTag(R.id.id_set_tag_ringtone);
        DetailActivity.previousIndex = DetailActivity.currentIndex;

        DetailActivity.currentIndex = DetailActivity.ringtones.indexOf(owner.activity.currentRingtone);
        owner.activity.nameText.setText(owner.activity.currentRingtone.getName());
        owner.activity.playClickListener.onClick(owner.activity.playingIcon);


        owner.activity.refreshDetails();

    }
}
