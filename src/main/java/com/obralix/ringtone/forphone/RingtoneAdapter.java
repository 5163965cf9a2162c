/*
 * Turns ringtones, collections and more apps into one flat row list that RecyclerView reads by
 * position. Every setter and page load first changes the backing lists, then calls buildRows and
 * notifyDataSetChanged, so rows always mirrors them. getItemViewType reads the view type from the
 * row object itself. onCreateViewHolder starts an ad request for every ad holder it creates and
 * hands that holder to listener objects that receive the result. Ringtone rows take their play
 * state from the shared RingtonePlayer instance, and click handling comes from outside through the
 * two binders.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.obralix.ringtone.forphone.model.App;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.util.ArrayList;
import java.util.List;

/**
 * The list adapter of the home, search and detail screens. Rows come in this order: the ringtones
 * (with a "nativeAd" placeholder after every "native_ad_count" of them), then the collections,
 * then the more apps. The collection and more-app sections each start with a native ad slot.
 * Ringtone rows keep their list index as adapter position, so positions match getRingtones().
 */
public class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. Only the collection and more-app ad codes are stored in rows, as boxed
     * Integers. The plain native ad code is derived from the "nativeAd" placeholder id.
     */
    private static final int TYPE_RINGTONE = 0;
    private static final int TYPE_NATIVE_AD = 1;
    private static final int TYPE_COLLECTION = 2;
    private static final int TYPE_COLLECTION_AD = 3;
    private static final int TYPE_MORE_APP = 4;
    private static final int TYPE_MORE_APP_AD = 5;

    /**
     * Notified with "UpdateDownload" / "UpdateFavorite" by DetailActivity and DeleteRingtoneListener.
     */
    private static final ArrayList<ResultCallback> listeners = new ArrayList<ResultCallback>();

    /**
     * Hash of the status icon of the last row played inline (set by BaseListFragment).
     */
    static int selectedViewHash;

    /**
     * The host activity. It inflates every row, builds each AdLoader and reads the ad unit string.
     */
    Context context;

    /**
     * Shared by the collection and more-app ad slots.
     */
    UnifiedNativeAd nativeAd;

    /**
     * Held by the "nativeAd" rows.
     */
    UnifiedNativeAd unifiedNativeAd;

    /**
     * Fixed at construction. It hides each ringtone row's detail button and forces
     * nativeAdInterval to 0, so a detail list never shows ad rows.
     */
    private final boolean detailMode;
    /**
     * 0 means no ads: the detail list, native ads switched off, or a count of 0.
     */
    private final int nativeAdInterval;

    /**
     * Ringtones with their placeholders. setItems replaces it and notifyPageLoaded appends to it.
     * Because rows begins with this list, index i here is adapter position i.
     */
    private List<Ringtone> ringtones = new ArrayList<Ringtone>();
    /**
     * Null until setCollections is called. buildRows skips a null or empty section together with
     * its ad slot.
     */
    private List<Collection> collections;
    /**
     * Null until setApps is called. It is handled like collections.
     */
    private List<App> apps;
    /**
     * Every row in display order: a Ringtone, Collection or App, or an Integer row type for an ad
     * slot.
     */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * Source of extra pages for isDone and notifyPageLoaded. It must be set before
     * notifyPageLoaded runs.
     */
    private PagedList<Ringtone> pagedList;
    /**
     * Attaches click handling to ringtone rows. When it is null, ringtone rows get no listeners
     * from here.
     */
    private ViewHolderBinder itemBinder;
    /**
     * Attaches click handling to collection rows. When it is null, collection rows get no
     * listeners from here.
     */
    private ViewHolderBinder viewHolderBinder;

    /**
     * The given list is copied, so the placeholders never reach the caller's (possibly cached)
     * list. requestMode rows look like any other ringtone row.
     */
    public RingtoneAdapter(BaseActivity host, List<Ringtone> items, boolean requestMode, boolean detailMode) {
        this.context = host;
        this.detailMode = detailMode;
        // Ads appear only outside detail mode and only when the preferences report native support.
        // The interval defaults to 10 when "native_ad_count" is unset.
        if (!detailMode && Preferences.getInstance().isSupportNative()) {
            nativeAdInterval = Preferences.getInstance().getInt("native_ad_count", 10);
        } else {
            nativeAdInterval = 0;
        }
        // addRingtones reads nativeAdInterval to place the placeholders, so the interval has to be
        // assigned before this call.
        addRingtones(items);
        buildRows();
    }

    /**
     * Returns the static list itself, not a copy. Registrations outlive any single adapter and are
     * shared by all of them.
     */
    public static ArrayList<ResultCallback> getListeners() {
        return listeners;
    }

    /**
     * Appends the ringtones, putting a placeholder between every nativeAdInterval of them, so the
     * list never ends with one. For example, with 10 the placeholders sit at indexes 10, 21, 32.
     */
    private void addRingtones(List<Ringtone> items) {
        for (Ringtone ringtone : items) {
            // The test uses the size of the list so far, so placeholders continue the same pattern
            // across appended pages. With 10: before the 11th ringtone the size is 10, and 10 % 11
            // == 10, so a placeholder goes in. At size 21, 21 % 11 == 10 again.
            if (nativeAdInterval > 0 && ringtones.size() % (nativeAdInterval + 1) == nativeAdInterval) {
                ringtones.add(Ringtone.newRingtone("nativeAd", "", ""));
            }
            ringtones.add(ringtone);
        }
    }

    /**
     * Rebuilt from scratch on every change. The caller still has to call notifyDataSetChanged
     * afterwards, or RecyclerView keeps reading stale positions.
     */
    private void buildRows() {
        rows.clear();
        rows.addAll(ringtones);
        if (collections != null && !collections.isEmpty()) {
            if (nativeAdInterval > 0) {
                // Autoboxed. getItemViewType unboxes it back as the view type of this slot.
                rows.add(TYPE_COLLECTION_AD);
            }
            rows.addAll(collections);
        }
        if (apps != null && !apps.isEmpty()) {
            if (nativeAdInterval > 0) {
                rows.add(TYPE_MORE_APP_AD);
            }
            rows.addAll(apps);
        }
    }

    public Ringtone getItem(int position) {
        // Positions in the collection, app or ad-slot sections give null. Placeholder ringtones
        // are returned like any other.
        return position >= 0 && position < ringtones.size() ? ringtones.get(position) : null;
    }

    public Ringtone getRingtone(int position) {
        return getItem(position);
    }

    /**
     * Includes the "nativeAd" placeholders; DetailActivity skips them.
     */
    public List<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setItems(List<Ringtone> items) {
        // A new list rather than clearing the old one, so a list returned earlier by getRingtones
        // keeps its contents. Placeholder spacing restarts from index 0.
        ringtones = new ArrayList<Ringtone>();
        addRingtones(items);
        buildRows();
        notifyDataSetChanged();
    }

    public void setRingtones(List<Ringtone> items) {
        setItems(items);
    }

    public void setCollections(List<Collection> collections) {
        // Stored by reference. Later changes to the caller's list appear only after the next
        // buildRows.
        this.collections = collections;
        buildRows();
        notifyDataSetChanged();
    }

    public void setApps(List<App> apps) {
        this.apps = apps;
        buildRows();
        notifyDataSetChanged();
    }

    public void setItemBinder(ViewHolderBinder itemBinder) {
        this.itemBinder = itemBinder;
    }

    public void setViewHolderBinder(ViewHolderBinder viewHolderBinder) {
        this.viewHolderBinder = viewHolderBinder;
    }

    /**
     * Registers in getListeners() (once).
     */
    public void setRingtoneListener(ResultCallback<Ringtone> listener) {
        // contains compares with equals, so registering the same listener again does nothing.
        // Because the list is static, the listener stays registered after this adapter is gone.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Registers in UpdateListeners.getListeners() (once).
     */
    public void setUpdateListener(ResultCallback<Ringtone> listener) {
        // Uses the same equals-based check against the shared UpdateListeners list.
        if (!UpdateListeners.getListeners().contains(listener)) {
            UpdateListeners.getListeners().add(listener);
        }
    }

    public void setPagedList(PagedList<Ringtone> pagedList) {
        this.pagedList = pagedList;
    }

    public PagedList<Ringtone> getPagedList() {
        return pagedList;
    }

    /**
     * Appends the paged list's next page.
     */
    public void notifyPageLoaded() {
        // Needs setPagedList first; with no paged list this call throws. The new page goes through
        // addRingtones, so ad placeholders keep their spacing.
        addRingtones(pagedList.loadNextPage());
        buildRows();
        notifyDataSetChanged();
    }

    /**
     * True when the next page was served from the paged list, so no server page is needed.
     */
    public boolean isDone() {
        // On true it has already loaded and shown the next page as a side effect, so the caller
        // must not append that page again.
        if (pagedList != null && pagedList.hasNext()) {
            notifyPageLoaded();
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof Ringtone) {
            // A placeholder is a Ringtone whose id is exactly "nativeAd"; every other ringtone is
            // a normal row.
            return "nativeAd".equals(((Ringtone) row).getId()) ? TYPE_NATIVE_AD : TYPE_RINGTONE;
        }
        if (row instanceof Collection) {
            return TYPE_COLLECTION;
        }
        if (row instanceof App) {
            return TYPE_MORE_APP;
        }
        // Only the Integer ad-slot markers reach this cast. Any other row object would throw
        // ClassCastException here.
        return (Integer) row;
    }

    /**
     * Ad slots request their ad once, when the holder is created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An ad request is sent only when a holder is created. A recycled ad holder is rebound,
        // not recreated, and onBindViewHolder does nothing for ad types, so it keeps its first
        // result.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_NATIVE_AD: {
                NativeAdHolder holder = new NativeAdHolder(inflater.inflate(R.layout.item_ad, parent, false));
                // The loaded listener receives the ad and the AdListener receives the load events.
                // Both get this adapter and the holder, so the result reaches this one slot.
                loadNativeAd(new NativeAdUnifiedListener(this, holder), new AdVisibilityListener(this, holder));
                return holder;
            }
            case TYPE_COLLECTION_AD: {
                CollectionHolder holder = new CollectionHolder(inflater.inflate(R.layout.item_ad, parent, false));
                loadNativeAd(new CollectionNativeAdListener(this, holder), new CollectionAdListener(this, holder));
                return holder;
            }
            case TYPE_MORE_APP_AD: {
                MoreAppHolder holder = new MoreAppHolder(inflater.inflate(R.layout.item_ad, parent, false));
                loadNativeAd(new MoreAppNativeAdListener(this, holder), new MoreAppAdListener(this, holder));
                return holder;
            }
            case TYPE_COLLECTION:
                return new ItemHolder(inflater.inflate(R.layout.item_collection, parent, false));
            case TYPE_MORE_APP: {
                ItemHolder holder = new ItemHolder(inflater.inflate(R.layout.item_more_app, parent, false));
                // Set once per holder, not per bind. The listener gets only the adapter; the row's
                // App is placed in the view tag at bind time.
                holder.itemLayout.setOnClickListener(new ListMoreAppClickListener(this));
                return holder;
            }
            default: {
                RingtoneViewHolder holder = new RingtoneViewHolder(inflater.inflate(R.layout.item_ringtone, parent, false));
                // The detail screen is already open; its rows only select and play.
                if (detailMode) {
                    holder.detailButton.setVisibility(View.GONE);
                }
                return holder;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // Ringtone placeholders and the ad slots fall to default and are not rebound.
        switch (getItemViewType(position)) {
            case TYPE_RINGTONE:
                bindRingtone((RingtoneViewHolder) holder, (Ringtone) row, position);
                break;
            case TYPE_COLLECTION: {
                Collection collection = (Collection) row;
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.itemLayout.setTag(collection);
                // indexOf gives the collection's index within its own section, which chooses the
                // background. Duplicate equal collections all get the first match's index.
                itemHolder.itemLayout.setBackgroundResource(collection.getBgResouceId(collections.indexOf(collection)));
                ((TextView) itemHolder.itemLayout).setText(collection.getName());
                if (viewHolderBinder != null) {
                    viewHolderBinder.bindClickListeners(itemHolder);
                }
                break;
            }
            case TYPE_MORE_APP: {
                App app = (App) row;
                ItemHolder itemHolder = (ItemHolder) holder;
                itemHolder.itemLayout.setTag(app);
                ((TextView) itemHolder.itemLayout).setText(app.getName());
                break;
            }
            default:
                break;
        }
    }

    /**
     * The icon follows RingtonePlayer.updateIcon: playing / paused for the player's current id,
     * otherwise the download icon for an offline ringtone and the normal one for an online one.
     * The item binder then reattaches the player to the row when it is the one playing.
     */
    private void bindRingtone(RingtoneViewHolder holder, Ringtone ringtone, int position) {
        // The holder keeps its adapter position, which also indexes getRingtones(), because
        // ringtone rows come first in rows.
        holder.position = position;
        holder.rowView.setTag(R.id.id_set_tag_ringtone, ringtone);
        holder.nameView.setText(ringtone.getName());
        // Reset on every bind, since a recycled holder can still show the spinner of a row it held
        // before.
        holder.progressBar.setVisibility(View.GONE);

        RingtonePlayer player = RingtonePlayer.getInstance();
        int iconRes = ringtone.isOnline() ? R.drawable.icon_normal : R.drawable.icon_download_status;
        // String.valueOf lets the player's id be compared with the string id. For example, current
        // id 42 matches ringtone id "42", and the icon then shows playing or paused.
        if (String.valueOf(player.getCurrentId()).equals(ringtone.getId())) {
            iconRes = player.isPlaying() ? R.drawable.icon_playing : R.drawable.icon_pause;
        }
        holder.statusIcon.setImageResource(iconRes);

        if (itemBinder != null) {
            itemBinder.bindClickListeners(holder);
        }
    }

    private void loadNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener loadedListener, AdListener adListener) {
        // Every ad slot, whatever its type, asks the same ad unit string resource.
        AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admod_ad_native_detail_id));
        builder.forUnifiedNativeAd(loadedListener);
        AdLoader adLoader = builder.withAdListener(adListener).build();
        // The request itself comes from AdManager, so every slot shares its settings.
        adLoader.loadAd(AdManager.getInstance().buildAdRequest());
    }

    /**
     * Filling the ad view's assets is handed to DetailActivity.populateAdAssets, so list ads and
     * detail ads are laid out the same way.
     */
    void populateUnifiedNativeAdView(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        DetailActivity.populateAdAssets(ad, adView);
    }

    /**
     * A ringtone row (item_ringtone). The status icon is also the play view, the name the action
     * button, and the detail button the favorite view.
     */
    static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        final View rowView;
        final ImageView statusIcon;
        final ProgressBar progressBar;
        final TextView nameView;
        final View detailButton;
        final View playView;
        final View favoriteView;
        final View actionButton;
        /**
         * Not final: it is rewritten on every bind, because a holder moves between rows.
         */
        int position;

        RingtoneViewHolder(View view) {
            super(view);
            rowView = view;
            statusIcon = view.findViewById(R.id.icon_list_ringtone_status);
            progressBar = view.findViewById(R.id.progress_wait_play_ringtone);
            nameView = view.findViewById(R.id.ringtone_name);
            detailButton = view.findViewById(R.id.btn_click_detail);
            // Aliases, not separate views. Changing the play view or favorite view changes the
            // status icon or detail button.
            playView = statusIcon;
            favoriteView = detailButton;
            actionButton = nameView;
        }
    }

    /**
     * A collection row (item_collection, tag = the Collection) or a more-app row (item_more_app,
     * tag = the App); the layout root is the TextView itself.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final View itemLayout;

        ItemHolder(View view) {
            super(view);
            itemLayout = view;
        }
    }

    /**
     * An ad slot (item_ad): the root FrameLayout is both the container the native ad view goes
     * into and the view hidden when no ad fills it.
     */
    static class BannerHolder extends RecyclerView.ViewHolder {
        final View adView;
        final FrameLayout adContainer;

        BannerHolder(View view) {
            super(view);
            adView = view;
            // The root of item_ad must be a FrameLayout, or this cast throws when the holder is
            // created.
            adContainer = (FrameLayout) view;
        }
    }

    /**
     * The slot of a "nativeAd" placeholder row; hidden (AdVisibilityListener) while no ad fills it.
     */
    static class NativeAdHolder extends BannerHolder {
        NativeAdHolder(View view) {
            super(view);
        }
    }

    /**
     * The ad slot heading the collections.
     */
    static class CollectionHolder extends BannerHolder {
        CollectionHolder(View view) {
            super(view);
        }
    }

    /**
     * The ad slot heading the more apps.
     */
    static class MoreAppHolder extends BannerHolder {
        MoreAppHolder(View view) {
            super(view);
        }
    }

    /**
     * Requests the label URL of a more-app click (RequestConfig.newRequest(appId)); the response
     * is not used.
     */
    static class MoreAppClickTask extends AsyncTask<LabeledItem, Void, String> {
        @Override
        protected String doInBackground(LabeledItem... items) {
            // Passes false, so the request skips the response cache. Only the first argument given
            // to execute is used.
            return RingtoneService.fetchContent(items[0], false);
        }
    }
}
