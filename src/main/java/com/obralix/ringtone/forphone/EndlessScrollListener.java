/*
 * RecyclerView scroll listener that asks a subclass for the next page when the last visible item
 * comes near the end of the list. onScrolled throttles the work: it posts one delayed
 * ScrollLoadRunnable and ignores further scroll events until handleScroll runs and clears the
 * scrolling flag. handleScroll finds the last visible position for the layout type. It then uses
 * previousTotal and readyToLoad so that onLoadMore fires once for each growth of the item count.
 */
package com.obralix.ringtone.forphone;

import android.os.Handler;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int visibleThreshold = 3;
    private int currentPage = 0;
    private int previousTotal = 0;
    private int lastVisibleItem = 0;
    private boolean readyToLoad = true;
    private boolean scrolling = false;
    private long delayMillis = 500L;
    private int initialPage = 0;
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    final void handleScroll(RecyclerView view, int dx, int dy) {
        int totalItemCount = this.layoutManager.getItemCount();
        RecyclerView.LayoutManager manager = this.layoutManager;
        // GridLayoutManager is tested before LinearLayoutManager because it extends it. A layout
        // manager of none of these types keeps the previous lastVisibleItem.
        if (manager instanceof StaggeredGridLayoutManager) {
            this.lastVisibleItem = findMaxPosition(((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null));

        } else if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).findFirstVisibleItemPosition();
            this.lastVisibleItem =( (GridLayoutManager) this.layoutManager).findLastVisibleItemPosition();
        } else if (manager instanceof LinearLayoutManager) {
            this.lastVisibleItem = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // A count that has shrunk, such as after the adapter was emptied, restarts paging at
        // initialPage.
        if (totalItemCount < this.previousTotal) {
            this.currentPage = this.initialPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.readyToLoad = true;
            }
        }
        if (this.readyToLoad && totalItemCount > this.previousTotal) {
            this.readyToLoad = false;
            this.previousTotal = totalItemCount;
        }
        // With 20 items and last visible position 18, 18 + 3 > 20, so page 1 is requested.
        // readyToLoad then stays true until the count grows past 20, which prevents a repeat
        // request.
        if (!this.readyToLoad && this.lastVisibleItem + this.visibleThreshold > totalItemCount) {
            this.currentPage++;
            onLoadMore(this.currentPage, totalItemCount, view);
            this.readyToLoad = true;
        }
        // Clearing this lets the next onScrolled schedule another check.
        this.scrolling = false;
    }

    /**
     * Returns the largest position across the staggered spans, or -1, which is
     * RecyclerView.NO_POSITION, for an empty array.
     */
    public int findMaxPosition(int[] arr) {
        int result = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] > result) {
                result = arr[i];
            }
        }
        return result;
    }

    public long getDelayMillis() {
        return this.delayMillis;
    }

    public abstract void onLoadMore(int page, int totalItemCount, RecyclerView recyclerView);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (!this.scrolling) {
            this.scrolling = true;
            if (getDelayMillis() > 0) {
                new Handler().postDelayed(new ScrollLoadRunnable(this, view, dx, dy), this.delayMillis);
            } else {
                handleScroll(view, dx, dy);
            }
        }
    }
}
