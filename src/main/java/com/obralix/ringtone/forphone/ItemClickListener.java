package com.obralix.ringtone.forphone;

import android.view.View;
import android.widget.ImageView;

import com.obralix.ringtone.forphone.model.Ringtone;

/**
 * A single listener is shared by the row, the status icon, the detail button and the action
 * button.
 */
class ItemClickListener implements View.OnClickListener {

    final ItemViewBinder fragment;
    final RingtoneAdapter.RingtoneViewHolder viewHolder;

    ItemClickListener(ItemViewBinder fragment, RingtoneAdapter.RingtoneViewHolder viewHolder) {
        this.fragment = fragment;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // The ringtone tag must be set on the row during binding.
        Ringtone ringtone = (Ringtone) viewHolder.rowView.getTag(R.id.id_set_tag_ringtone);

        // For ringtones, the detail button opens the detail screen and any other view plays the
        // ringtone. Other items go to onRingtoneSelected only when they have a URL.
        if (ringtone.isRingtone()) {
            if (view.getId() == R.id.btn_click_detail) {
                RingtoneAdapter adapter = (RingtoneAdapter) fragment.owner.recyclerView.getAdapter();
                if (adapter != null) {
                    // Hands the adapter's list to the detail screen so it can move between items.
                    DetailActivity.ringtones = adapter.getRingtones();
                }
                fragment.owner.openDetail(ringtone, false, viewHolder.position);
            } else {
                // A click on the status icon uses the clicked view. Other views use the holder's
                // statusIcon.
                ImageView targetView = viewId == R.id.icon_list_ringtone_status ? (ImageView) view : viewHolder.statusIcon;
                fragment.owner.playRingtone(viewHolder.progressBar, targetView, ringtone, viewHolder.position);
            }
        } else if (ringtone.getUrl() != null) {
            int position = viewHolder.position;
            fragment.owner.onRingtoneSelected(position, ringtone);
        }
    }
}
