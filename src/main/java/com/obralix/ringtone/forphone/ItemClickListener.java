/*
 * Routes clicks in a ringtone row to the owning list fragment. One instance serves the row, status
 * icon, detail button and action button of a view holder. The ringtone is read from the row's tag
 * at click time, so it matches the holder's current binding.
 */
package com.obralix.ringtone.forphone;

import android.view.View;
import android.widget.ImageView;

import com.obralix.ringtone.forphone.model.Ringtone;

class ItemClickListener implements View.OnClickListener {

    final ItemViewBinder binder;
    final RingtoneAdapter.RingtoneViewHolder viewHolder;

    ItemClickListener(ItemViewBinder binder, RingtoneAdapter.RingtoneViewHolder viewHolder) {
        this.binder = binder;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        Ringtone ringtone = (Ringtone) viewHolder.rowView.getTag(R.id.id_set_tag_ringtone);

        // For ringtone items, the detail button opens the detail screen and any other click plays.
        // Other items go to onRingtoneSelected when they have a URL, and items with neither do
        // nothing.
        if (ringtone.isRingtone()) {
            if (view.getId() == R.id.btn_click_detail) {
                RingtoneAdapter adapter = (RingtoneAdapter) binder.owner.recyclerView.getAdapter();
                if (adapter != null) {
                    DetailActivity.ringtones = adapter.getRingtones();
                }
                binder.owner.openDetail(ringtone, false, viewHolder.position);
            } else {
                // A click on the status icon passes that icon itself; clicks on the row or the
                // action button pass the holder's status icon.
                ImageView targetView = viewId == R.id.icon_list_ringtone_status ? (ImageView) view : viewHolder.statusIcon;
                binder.owner.playRingtone(viewHolder.progressBar, targetView, ringtone, viewHolder.position);
            }
        } else if (ringtone.getUrl() != null) {
            int position = viewHolder.position;
            binder.owner.onRingtoneSelected(position, ringtone);
        }
    }
}
