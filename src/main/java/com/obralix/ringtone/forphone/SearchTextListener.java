/*
 * Runs a search when the query text changes, resetting paging first. A blank query clears the
 * shared list and, only when online, loads trending items. Any other query builds a new list from
 * stored ringtones whose names contain the keyword, ignoring case. Full-data mode also adds
 * built-in lists for the keywords "topdown" and "topnew". An online SearchTask follows when a
 * network is available.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;

import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

class SearchTextListener implements SearchListener {

    final SearchFragment owner;

    SearchTextListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void setQuery(String query) {
        // page is static, so this reset applies to every SearchFragment.
        SearchFragment.page = 0;
        owner.hasMore = true;
        owner.loaded = true;
        owner.keyword = query.trim();

        // The keyword is trimmed first, so a query of only spaces counts as blank.
        if (owner.keyword.isEmpty()) {
            if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
                SearchFragment.ringtones.clear();
                owner.trendingTask = new SearchFragment.TrendingTask(owner);
                owner.trendingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            }
        } else {
            List<Ringtone> loadedRingtones = Logger.loadLocalRingtones(owner.getContext());
            SearchFragment.ringtones = new ArrayList<>();

            for (Ringtone ringtone : loadedRingtones) {
                if (ringtone.getName().toLowerCase().contains(owner.keyword.toLowerCase())) {
                    SearchFragment.ringtones.add(ringtone);
                }
            }

            if (Preferences.getInstance().isFullData()) {
                if (owner.keyword.equals("topdown")) {
                    owner.addLocalData(DefaultDataLoader.getTopDownloads());
                } else if (owner.keyword.equals("topnew")) {
                    owner.addLocalData(DefaultDataLoader.getTopNew());
                }
            }

            if (NetworkUtil.isNetworkAvailable(owner.getContext())) {
                owner.searchTask = new SearchFragment.SearchTask(owner);
                owner.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner.keyword);
            }
        }
    }
}
