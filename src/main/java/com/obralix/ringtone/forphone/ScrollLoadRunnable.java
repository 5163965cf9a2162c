/*
 * Deferred scroll handling for EndlessScrollListener: onScrolled posts it with the view and scroll
 * deltas, and after the delay it replays them into handleScroll, which clears the listener's
 * scrolling flag so later scrolls are handled again.
 */
package com.obralix.ringtone.forphone;

import androidx.recyclerview.widget.RecyclerView;

class ScrollLoadRunnable implements Runnable {
    final EndlessScrollListener scrollListener;
    final RecyclerView recyclerView;
    final int dx;
    final int dy;

    ScrollLoadRunnable(EndlessScrollListener endlessScrollListener, RecyclerView recyclerView, int dx, int dy) {
        this.scrollListener =endlessScrollListener;
        this.recyclerView = recyclerView;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        this.scrollListener.handleScroll(this.recyclerView, this.dx, this.dy);
    }
}
