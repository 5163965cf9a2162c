/*
 * Contract for attaching click listeners to a RecyclerView view holder.
 */
package com.obralix.ringtone.forphone;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderBinder {
    void bindClickListeners(RecyclerView.ViewHolder viewHolder);
}
