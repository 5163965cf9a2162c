/*
 * For each view holder, sets a CollectionClickListener built from this binder on the item layout.
 * The holder must be a RingtoneAdapter.ItemHolder, or the cast throws ClassCastException.
 */
package com.obralix.ringtone.forphone;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemClickBinder implements ViewHolderBinder {
    final HomeListFragment fragment;

    ItemClickBinder(HomeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void bindClickListeners(RecyclerView.ViewHolder holder) {
        final View.OnClickListener clickListener = new CollectionClickListener(this);
        ((RingtoneAdapter.ItemHolder) holder).itemLayout.setOnClickListener(clickListener);
    }
}
