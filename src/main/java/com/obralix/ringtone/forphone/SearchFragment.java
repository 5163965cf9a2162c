/*
 * Shows the search screen's ringtone list: trending keywords before any query, then paged search
 * results. setupViews() registers searchListener with SearchActivity and passes it the pending
 * query. TrendingTask fetches keywords and puts four fixed category rows in front of them.
 * SearchTask advances the shared page counter and resolves the keyword to a named list, a
 * collection or a plain query. It hands the result to showRingtones(), which builds a new adapter
 * for the first page and appends later pages. ringtones and page are static, so every instance
 * shares them.
 */
package com.obralix.ringtone.forphone;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchFragment extends BaseListFragment<SearchActivity> {

    /**
     * Static, so first-page results outlive this fragment and are shared by every instance; page 1
     * results and addLocalData() both append to it.
     */
    static List<Ringtone> ringtones = new ArrayList<Ringtone>();

    /**
     * Luu keyword
     */
    String keyword = "";

    /**
     * Trang hien tai
     */
    static int page = 0;


    /**
     * Task search
     */
    SearchTask searchTask;

    /**
     * Task trending
     */
    TrendingTask trendingTask;

    /**
     * Progress bar
     */
    ProgressBar centerProgressBar;

    /**
     * Listener for ringtone updates
     */
    private ResultCallback<Ringtone> updateListener = new DownloadUpdateListener(this);

    /**
     * Listener for changing search query string
     */
    private SearchListener searchListener = new SearchTextListener(this);

    /**
     * Query string
     */
    private String query = "";

    /**
     * True if more ringtones can be loaded
     */
    boolean hasMore = true;

    /**
     * True if loaded ringtones
     */
    boolean loaded = true;

    /**
     * Strips every # and compares the rest, ignoring case, with each collection's id, name and
     * hashtag, returning the first match. With no collections cached it starts the worker and
     * returns null for this call. Errors are logged and also give null.
     */
    private Collection findCollection(String query) {
        try {
            String searchString = query.replace("#", "");
            List<Collection> collections = RingtoneService.getCollections(false);
            if (collections.size() == 0) {
                RingtoneService.startWorker();
            }
            for (Collection collection : collections) {
                if (searchString.equalsIgnoreCase(collection.getId()) ||
                        searchString.equalsIgnoreCase(collection.getName()) ||
                        searchString.equalsIgnoreCase(collection.getHashtag())) {
                    return collection;
                }
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return null;
    }

    /**
     * A non-empty list has its online state synced first. If there is no adapter yet, or page is 0
     * or 1, a fresh adapter is built around a new PagedList. Later pages append to the existing
     * paged list and are dropped if the adapter holds none.
     */
    private void showRingtones(List<Ringtone> ringtones) {
        if (ringtones != null && ringtones.size() > 0) {
            Logger.syncOnlineState(ringtones);
        }

        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter == null || page <= 1) {
            PagedList<Ringtone> pagedList = new PagedList<>(ringtones);
            adapter = new RingtoneAdapter(getHostActivity(), pagedList.loadNextPage(), false, false);
            adapter.setPagedList(pagedList);
            adapter.setItemBinder(itemBinder);
            adapter.setUpdateListener(updateListener);

            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The new adapter's listener replaces the one an earlier page 1 added.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new LoadMoreScrollListener(this, layoutManager));
            recyclerView.setAdapter(adapter);
        } else if (adapter.getPagedList() != null) {
            adapter.getPagedList().addAll(ringtones);
            adapter.notifyPageLoaded();
        }
    }

    /**
     * Adds a bundled list after the local name matches and shows the whole list.
     */
    void addLocalData(List<Ringtone> bundled) {
        ringtones.addAll(bundled);
        showRingtones(ringtones);
    }

    private void showMessage(int messageId) {
        getHostActivity().runOnUiThread(new ShowToastRunnable(this, messageId));
    }

    /**
     * The bottom bar is hidden directly. The centre bar, which is absent if setupViews() failed,
     * is hidden on the UI thread.
     */
    private void hideLoading() {
        hideProgress();
        if (centerProgressBar != null) {
            getHostActivity().runOnUiThread(new HideStatusViewRunnable(this));
        }
    }

    /**
     * Show loading progress bar
     */
    private void showLoading() {
        if (centerProgressBar != null) {
            getHostActivity().runOnUiThread(new ShowStatusViewRunnable(this));
        }
    }

    /**
     * Cancels the running tasks
     */
    @Override
    public void onDestroyView() {
        // Both tasks are cancelled with interrupt and their fields cleared before the view is torn
        // down. Their callbacks also check getContext() before touching the fragment.
        AsyncTask task = trendingTask;
        if (task != null) {
            task.cancel(true);
            trendingTask = null;
        }
        task = searchTask;
        if (task != null) {
            task.cancel(true);
            searchTask = null;
        }
        super.onDestroyView();
    }

    /**
     * On Resume
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance().setScreen(getHostActivity(), "SearchScreen");
    }

    /**
     * @param inflater  {@link LayoutInflater}
     * @param container {@link ViewGroup}
     * @return View
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    /**
     * Positions 0 to 3 are the fixed category rows that TrendingTask puts first. For these, the
     * search box gets the matching collection as #name, or the raw keyword when none matches.
     * Other rows put the ringtone's name in the box. The listener always receives the row's own
     * name.
     */
    @Override
    public void onRingtoneSelected(int position, Ringtone ringtone) {
        String[] querys = new String[]{"search_trend", "#newringtone", "#topdown", "#downworldwide"};
        if (position < querys.length) {
            Collection collection = findCollection(querys[position]);
            if (collection == null) {
                getHostActivity().setQuery(querys[position]);
            } else {
                getHostActivity().setQuery("#" + collection.getName());
            }
        } else {
            getHostActivity().setQuery(ringtone.getName());
        }
        searchListener.setQuery(ringtone.getName());
    }

    /**
     * Inits view
     *
     * @param view view
     */
    @Override
    public void setupViews(View view) {
        // Failures are only logged, which can leave the views unset. The initial query comes from
        // takePendingQuery(), and null becomes "".
        try {
            recyclerView = view.findViewById(R.id.listsearch_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            progressBar = view.findViewById(R.id.progress_bar_loading);
            centerProgressBar = view.findViewById(R.id.progress_bar_loading_center);

            SearchActivity searchActivity = getHostActivity();
            searchActivity.registerListener(this.getClass().getName(), searchListener);
            query = searchActivity.takePendingQuery();
            searchListener.setQuery(query != null ? query : "");
        } catch (Exception e) {
            Logger.logError(e, "Error: ");
        }
    }

    /**
     * Async Task get trending
     */
    static class TrendingTask extends AsyncTask<String, Integer, List<Ringtone>> {

        /**
         * A weak reference keeps a pending task from holding a destroyed fragment. Each callback
         * stops once the fragment or getContext() is gone.
         */
        private WeakReference<SearchFragment> owner;

        TrendingTask(SearchFragment owner) {
            this.owner = new WeakReference<SearchFragment>(owner);
        }

        @Override
        public List<Ringtone> doInBackground(String... url) {
            return RingtoneService.getKeywords();
        }

        @Override
        public void onPostExecute(List<Ringtone> ringtones) {
            super.onPostExecute(ringtones);
            SearchFragment owner = this.owner.get();
            if (owner != null && owner.getContext() != null) {
                owner.hideLoading();

                //them local data
                List<Ringtone> categories = new ArrayList<Ringtone>(Arrays.asList(
                        Ringtone.newRingtone("", "search_trends", null),
                        Ringtone.newRingtone("", "topnew", ""),
                        Ringtone.newRingtone("", "topdown", ""),
                        Ringtone.newRingtone("", "downworldwide", "")
                ));
                // The first three fetched keywords are skipped: ten keywords add seven rows after
                // the four fixed ones, and three or fewer add nothing.
                if (ringtones != null && ringtones.size() > 3) {
                    categories.addAll(ringtones.subList(3, ringtones.size()));
                }
                owner.showRingtones(categories);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SearchFragment owner = this.owner.get();
            if (owner != null && owner.getContext() != null) {
                owner.showLoading();
            }
        }
    }

    /**
     * Async Task search
     */
    static class SearchTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {

        private WeakReference<SearchFragment> owner;

        SearchTask(SearchFragment owner) {
            this.owner = new WeakReference<SearchFragment>(owner);
        }

        /**
         * topdown and topnew exist only as a first page and return null afterwards, so page 2 of
         * topdown falls through to a plain queryRingtones() call. downworldwide and newworldwide
         * are paged by the service. Any other name gives null.
         */
        private List<Ringtone> loadRingtones(String name) {
            if (name.equals("topdown")) {
                if (page == 1) {
                    return RingtoneService.getTopRingtones();
                }
            } else if (name.equals("topnew")) {
                if (page == 1) {
                    return RingtoneService.getRecentRingtones();
                }
            } else if ("downworldwide".equalsIgnoreCase(name)) {
                return RingtoneService.getDownWorldwide(page);
            } else if ("newworldwide".equalsIgnoreCase(name)) {
                return RingtoneService.getNewWorldwide(page);
            }
            return null;
        }

        @Override
        protected List<Ringtone> doInBackground(String... keywords) {
            SearchFragment owner = this.owner.get();
            // Without a live fragment and host, the task cancels itself and returns an empty list.
            if (owner == null || owner.getHostActivity() == null) {
                this.cancel(true);
                return Collections.emptyList();
            }
            String name = keywords.length > 0 ? keywords[0] : "";
            // page advances before loading, so a search starting from page 0 loads page 1.
            page++;
            try {
                Logger.logDebug("load page " + page);

                List<Ringtone> ringtones = loadRingtones(name);

                //generate result from collection
                if (ringtones == null && name.startsWith("#") && name.length() > 2) {
                    Ringtone selected = owner.getHostActivity().getSelectedRingtone();
                    String value = selected != null ? selected.getId() : name;
                    owner.getHostActivity().setSelectedRingtone(null);
                    Collection collection = owner.findCollection(value);
                    if (collection != null) {
                        ringtones = loadRingtones(collection.getHashtag());
                        // A collection whose hashtag is not a named list loads its ringtones once,
                        // on page 1. Later pages get an empty list, which ends paging.
                        if (ringtones == null) {
                            if (page == 1) {
                                ringtones = RingtoneService.getRingtonesForQuery("", collection.getId());
                            } else {
                                ringtones = new ArrayList<Ringtone>();
                            }
                        }
                    }
                }

                // Anything still unresolved becomes a plain query for the current page, including
                // later pages of topdown and topnew.
                if (ringtones == null) {
                    ringtones = RingtoneService.queryRingtones(name, page, 0);
                }

                AnalyticsTracker.getInstance().logEvent("SearchKeyword", 1);
                return ringtones;
            } catch (Exception e) {
                Logger.logError(e);
            }
            // A failed load returns an empty list, which onPostExecute treats as an empty result.
            return new ArrayList<Ringtone>();
        }

        @Override
        protected void onPostExecute(List<Ringtone> ringtones) {
            SearchFragment owner = this.owner.get();
            if (owner != null && owner.getContext() != null) {
                owner.hideLoading();
                if (ringtones != null && ringtones.size() > 0) {
                    // Page 1 results join the shared static list, and the whole list is shown.
                    // Later pages pass only their new rows, which showRingtones() appends.
                    if (page <= 1) {
                        SearchFragment.ringtones.addAll(ringtones);
                        owner.showRingtones(SearchFragment.ringtones);
                    } else {
                        owner.showRingtones(ringtones);
                    }
                }
                owner.loaded = true;
                // An empty page after the first clears hasMore and shows the last partial page the
                // paged list still holds; any empty result shows the empty message.
                if (ringtones == null || ringtones.size() == 0) {
                    if (page > 1) {
                        owner.hasMore = false;
                        owner.showRingtones(new ArrayList<Ringtone>());
                    }
                    owner.showMessage(R.string.empty_result);
                }

                owner.getHostActivity().hideKeyboard();
            }
        }

        @Override
        protected void onPreExecute() {
            SearchFragment owner = this.owner.get();
            if (owner == null || owner.getContext() == null) {
                return;
            }
            // This runs before doInBackground advances page, so only a search starting from page 0
            // gets the centre spinner; later pages use the bottom bar.
            if (page < 1) {
                owner.showLoading();
            } else {
                owner.showProgress();
            }
        }
    }
}
