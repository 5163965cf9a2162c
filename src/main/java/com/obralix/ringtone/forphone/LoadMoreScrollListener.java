/*
 * Loads the next search page when the list scrolls near its end. If the adapter reports it is
 * done, the progress bar is hidden. Otherwise a new SearchTask runs for the current keyword, but
 * only when more pages exist and the previous load has finished. Clearing loaded first stops
 * further scroll events from starting a second task.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

class LoadMoreScrollListener extends EndlessScrollListener {

    final SearchFragment owner;

    LoadMoreScrollListener(SearchFragment owner, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.owner = owner;
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
        RingtoneAdapter adapter = (RingtoneAdapter) owner.recyclerView.getAdapter();

        if (adapter != null) {
            if (adapter.isDone()) {
                owner.hideProgress();
            } else if (owner.hasMore && owner.loaded) {
                owner.loaded = false;
                owner.searchTask = new SearchFragment.SearchTask(owner);
                owner.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner.keyword);
            }
        }
    }
}
