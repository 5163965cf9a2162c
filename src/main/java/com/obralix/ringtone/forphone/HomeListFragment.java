/*
 * Shows the home ringtone list for the screen named in the static currentScreen, which setupViews
 * reads and so must be set before the view is built. Download and favorite screens draw local
 * lists at once. Other screens load through a RingtoneLoadTask on the thread pool, and after an
 * online list is shown, a RefreshTimer calls loadCollections, whose result is added to the adapter
 * along with apps from AppListTask. The tasks hold the fragment through a WeakReference, and a
 * "ShowCollections" broadcast rebuilds the adapter from the stored collections.
 */
package com.obralix.ringtone.forphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obralix.ringtone.forphone.model.App;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeListFragment extends BaseListFragment<MainActivity> {

    /**
     * True only for the request list screen. It is passed to each RingtoneAdapter that
     * showRingtones builds.
     */
    boolean requestMode = false;
    /**
     * Static, so one value outlives and is shared by every fragment instance. setupViews,
     * loadScreen and onResume all read it.
     */
    public static String currentScreen;
    RingtoneAdapter adapter;
    /**
     * Set for the download and favorite screens. When true, showRingtones skips both the refresh
     * timer and the scroll to the top.
     */
    private boolean fromLocal;
    /**
     * Collections from the last CollectionLoadTask, kept so reloadCollections can rebuild the
     * adapter. It stays null until that task delivers a result.
     */
    private List<Collection> collections;

    private ResultCallback<Ringtone> ringtoneListener = new RingtoneUpdateListener(this);

    private ViewHolderBinder itemClickListener = new ItemClickBinder(this);

    private BroadcastReceiver collectionReceiver = new ReloadReceiver(this);

    /**
     * Adds the collections to the current adapter, if there is one, and then starts the app load,
     * which runs only with a network.
     */
    private void showCollections(List<Collection> collections) {
        if (adapter != null) {
            adapter.setCollections(collections);
        }
        loadApps();
    }

    /**
     * Appends only items not already present, as judged by Ringtone.equals. Existing order is
     * kept, so earlier lists win on duplicates.
     */
    private void mergeRingtones(List<Ringtone> merged, List<Ringtone> ringtones) {
        for (Ringtone ringtone : ringtones) {
            if (!merged.contains(ringtone)) {
                merged.add(ringtone);
            }
        }
    }

    /**
     * Downloaded ringtones come first, then online ones not already present. The downloaded list
     * is copied into a new ArrayList, so merging leaves Logger's list unchanged.
     */
    private List<Ringtone> buildRingtoneList(final Context context) {
        List<Ringtone> onlineList = Logger.getOnlineRingtones(context);
        List<Ringtone> mergedList = new ArrayList<>(Logger.getDownloadedRingtones());
        mergeRingtones(mergedList, onlineList);
        return mergedList;
    }


    /**
     * currentScreen is set before the task starts because onResume() reads it again later to decide on
     * reloads.
     */
    void loadScreen(String screenName) {
        currentScreen = screenName;
        new RingtoneLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentScreen);
    }

    private void showRingtones(List<Ringtone> ringtones) {
        // Logger.syncOnlineState receives the full list, before the cut below.
        Logger.syncOnlineState(ringtones);
        // The list is cut to Logger.maxHomeListSize items. For example, if that value is 50, 80
        // results show as 50.
        if (ringtones.size() > Logger.maxHomeListSize) {
            ringtones = ringtones.subList(0, Logger.maxHomeListSize);
        }
        // Each call builds a new adapter, so collections and apps set on the previous adapter are
        // not carried over.
        adapter = new RingtoneAdapter(getHostActivity(), ringtones, requestMode, false);
        adapter.setItemBinder(itemBinder);
        adapter.setViewHolderBinder(itemClickListener);
        adapter.setRingtoneListener(ringtoneListener);
        recyclerView.setAdapter(adapter);

        // For online screens the timer ends after about one second and then loads collections into
        // this adapter.
        if (!fromLocal) {
            new RefreshTimer(this, 1000, 1000).start();
            if (ringtones.size() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Reads the adapter currently set on the RecyclerView rather than the field. Logger.pickRandom
     * chooses from the apps before they are handed over.
     */
    private void showApps(List<App> apps) {
        apps = Logger.pickRandom(apps);
        RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.setApps(apps);
        }
    }

    /**
     * Replaces the list with an adapter that has no ringtones, only the collections, shown with a
     * fall-down layout animation. It then starts the app load.
     */
    private void showCollectionAdapter(List<Collection> collections) {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getHostActivity(), R.anim.layout_animation_fall_down);
        recyclerView.setLayoutAnimation(animation);
        adapter = new RingtoneAdapter(getHostActivity(), new ArrayList<Ringtone>(), false, false);
        adapter.setItemBinder(itemBinder);
        adapter.setViewHolderBinder(itemClickListener);
        adapter.setCollections(collections);
        recyclerView.setAdapter(adapter);
        loadApps();
    }

    final void loadCollections() {
        new CollectionLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Without a network no task runs, so no apps are added.
     */
    private void loadApps() {
        if(NetworkUtil.isNetworkAvailable(getContext())) {
            new AppListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Reuses the stored collections and starts no new load.
     */
    final void reloadCollections() {
        showCollectionAdapter(collections);
    }

    /**
     * Rebuilds the downloaded plus online list and hands it to the current adapter, then scrolls
     * to the top. An exception from scrolling is logged, not thrown.
     */
    final void refreshList() {
        List<Ringtone> mergedList = buildRingtoneList(getContext());
        if (adapter != null) {
            adapter.setRingtones(mergedList);
        }
        try {
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        } catch (Exception ex) {
            Logger.logError(ex, "update ListView failed");
        }
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, for example when setupViews failed earlier. That case is logged and ignored.
        try {
            getHostActivity().unregisterReceiver(collectionReceiver);
        } catch (Exception ex) {
            Logger.logError(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the popular screen when Logger's online list is null. It redraws the download
        // screen from getDownloadedRingtones when Logger.downloadedRingtones is null. Other
        // screens keep their current list.
        if (Logger.onlineRingtones == null && "PopularScreen".equals(currentScreen)) {
            loadScreen(currentScreen);
        } else if (Logger.downloadedRingtones == null && "MyDownloadScreen".equals(currentScreen)) {
            showRingtones(Logger.getDownloadedRingtones());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_list, container, false);
    }

    @Override
    protected void setupViews(View view) {
        try {
            recyclerView = view.findViewById(R.id.recycle_ringtone);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setVisibility(View.VISIBLE);
            progressBar = view.findViewById(R.id.progress_bar_loading);
            View searchBt = view.findViewById(R.id.btn_search);
            searchBt.setOnClickListener(new SearchClickListener(this));
            // A null currentScreen throws here. The catch below then logs it, and the view is left
            // with no list and no receiver.
            if (currentScreen.equalsIgnoreCase("RequestListScreen")) {
                requestMode = true;
            }
            if ("MyDownloadScreen".equals(currentScreen)) {
                fromLocal = true;
                List<Ringtone> ringtones = Logger.getDownloadedRingtones();
                showRingtones(ringtones);
            } else if ("MyFavoriteScreen".equals(currentScreen)) {
                fromLocal = true;
                List<Ringtone> ringtones = Logger.getFavorites(getContext());
                showRingtones(ringtones);
            } else {
                loadScreen(currentScreen);
            }
            // Registered on the host activity so ReloadReceiver can redraw collections. It is
            // removed again in onDestroyView().
            getHostActivity().registerReceiver(collectionReceiver, new IntentFilter("ShowCollections"));
        } catch (Exception e) {
            Logger.logError(e, "Error: ");
        }
    }

    /**
     * Fetches the app list off the main thread. If the result is null or the fragment is gone, the
     * task cancels without touching the UI. An empty list only hides the progress bar.
     */
    private static class AppListTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<HomeListFragment> fragmentRef;

        private AppListTask(HomeListFragment fragment) {
            fragmentRef = new WeakReference<HomeListFragment>(fragment);
        }

        @Override
        public List<App> doInBackground(String... args) {
            return RingtoneService.getMoreApps();
        }

        @Override
        public void onPostExecute(List<App> apps) {
            super.onPostExecute(apps);
            final HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null || apps == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();
            if (apps.size() > 0) {
                fragment.showApps(apps);
            }
        }
    }

    /**
     * Loads collections through RingtoneService.getCollectionsCached on the thread pool.
     * doInBackground returns null if the fragment is already gone.
     */
    protected static class CollectionLoadTask extends AsyncTask<Void, Void, List<Collection>> {
        private WeakReference<HomeListFragment> fragmentRef;

        private CollectionLoadTask(HomeListFragment fragment) {
            fragmentRef = new WeakReference<HomeListFragment>(fragment);
        }

        @Override
        protected List<Collection> doInBackground(Void... voids) {
            HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                return null;
            }
            return RingtoneService.getCollectionsCached();
        }

        @Override
        protected void onPostExecute(List<Collection> collections) {
            final HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getActivity() == null) {
                cancel(true);
                return;
            }
            fragment.hideProgress();
            if (collections != null) {
                try {
                    // Stored before display so a later "ShowCollections" broadcast can redraw the
                    // same list.
                    fragment.collections = collections;
                    fragment.showCollections(collections);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    private static class RingtoneLoadTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        private WeakReference<HomeListFragment> fragmentRef;

        private RingtoneLoadTask(HomeListFragment fragment) {
            fragmentRef = new WeakReference<HomeListFragment>(fragment);
        }

        @Override
        public List<Ringtone> doInBackground(String... args) {
            final HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
                return Collections.emptyList();
            }
            try {
                // Named screens map to specific sources: for example, "TopDownloadScreen" calls
                // getTopRingtones. Any other name is sent as the query to getRingtonesForQuery
                // with an empty first argument.
                String query = args[0];
                if ("NewRingtoneScreen".equals(query)) {
                    return RingtoneService.getRecentRingtones();
                }
                if ("TopDownloadScreen".equals(query)) {
                    return RingtoneService.getTopRingtones();
                }
                if ("PopularScreen".equals(query)) {
                    return Logger.getOnlineRingtones(fragment.getContext());
                }
                if ("RequestListScreen".equals(query)) {
                    return RingtoneService.getRequestedRingtones();
                } else {
                    return RingtoneService.getRingtonesForQuery("", query);
                }
            } catch (Exception e) {
                // On any exception the popular online list is returned instead, so the screen
                // still gets a list.
                Logger.logError(e);
                return Logger.getOnlineRingtones(fragment.getContext());
            }
        }

        @Override
        public void onPostExecute(List<Ringtone> ringtones) {
            final HomeListFragment fragment = fragmentRef.get();
            // A detached fragment drops the result without hiding the progress bar.
            if (fragment == null || fragment.getContext() == null) {
                return;
            }
            fragment.hideProgress();
            fragment.showRingtones(ringtones);
        }

        @Override
        public void onPreExecute() {
            HomeListFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getContext() == null) {
                cancel(true);
            }
            fragment.showProgress();
            super.onPreExecute();
        }
    }
}
