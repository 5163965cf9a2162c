/*
 * Base fragment for ringtone lists that plays items inline through the shared RingtonePlayer or
 * opens DetailActivity. Subclasses build the layout in createView and wire it up in setupViews,
 * which onCreateView calls before it reads the listen settings. playingId and playingPosition mark
 * the inline item, so the progress helpers, ItemViewBinder and DownloadUpdateListener can find its
 * row. playRingtone registers playerListener under the class name plus hashCode, and onDestroyView
 * removes that key.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Ringtone;

public abstract class BaseListFragment<T extends BaseActivity> extends Fragment {

    /**
     * Set in onCreate from getActivity by an unchecked cast to the host type.
     */
    protected T activity;

    protected RecyclerView recyclerView;

    protected ProgressBar progressBar;

    /**
     * Stays -1 until an item plays inline. ItemViewBinder compares it as a string with ringtone
     * ids.
     */
    protected int playingId = -1;

    /**
     * Adapter position of the item last played or opened; -1 means none, and findItemView then
     * returns null.
     */
    protected int playingPosition = -1;

    /**
     * Compared against Logger.getInlinePlayCount(), which playRingtone increments once per new
     * ringtone played inline. Stays 0 until the "max_listen" setting is read.
     */
    protected int maxListenCount;

    /**
     * Read from isSupportInter(); the max_listen limit diverts new plays to the detail screen only
     * when this is true.
     */
    protected boolean listenEnabled;

    protected View rootView = null;

    protected RingtonePlayer.PlayerListener playerListener = new PlayerListener(this);

    protected ViewHolderBinder itemBinder = new ItemViewBinder(this);

    /**
     * Returns null when recyclerView is unset, the position is negative, or no view holder is
     * currently laid out at that position.
     */
    private View findItemView(int playingPosition) {
        View itemView = null;
        if (recyclerView != null && playingPosition >= 0) {
            RecyclerView.ViewHolder viewWrapper = recyclerView.findViewHolderForAdapterPosition(playingPosition);
            if (viewWrapper != null) {
                itemView = viewWrapper.itemView;
            }
        }
        return itemView;
    }

    /**
     * Acts only on a row that is currently laid out; any other row is left as it is.
     */
    final void hidePlayProgress() {
        View itemView = findItemView(playingPosition);
        if (itemView != null && itemView.findViewById(R.id.progress_wait_play_ringtone) != null) {
            itemView.findViewById(R.id.progress_wait_play_ringtone).setVisibility(View.GONE);
        }
    }

    final void showPlayProgress() {
        View itemView = findItemView(playingPosition);
        if (itemView != null && itemView.findViewById(R.id.progress_wait_play_ringtone) != null) {
            itemView.findViewById(R.id.progress_wait_play_ringtone).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are keyed by this fragment instance, so two instances of the same fragment
        // class keep their own entries.
        RingtonePlayer.getInstance().removeListener(getClass().getSimpleName() + hashCode());
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared player whenever the fragment leaves the foreground.
        RingtonePlayer.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        scrollToPlaying();
    }

    protected abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
            Bundle bundle) {
        // Detaches an earlier root view from its old parent before a new view replaces it.
        if (rootView != null) {
            try {
                ViewGroup parentView = (ViewGroup) rootView.getParent();
                if (parentView != null) {
                    parentView.removeView(rootView);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Inflated without a parent; the returned view is attached by the fragment machinery.
        rootView = createView(layoutInflater, null);

        try {
            setupViews(rootView);
            // The current count, 0 at first, is passed as the default for max_listen.
            maxListenCount = Preferences.getInstance().getInt("max_listen", maxListenCount);
            listenEnabled = Preferences.getInstance().isSupportInter();
        } catch (Exception e) {
            // A failure in setupViews or in reading settings is logged, and the view is still
            // returned.
            Logger.logError(e, "Error: ");
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = (T) getActivity();
    }

    protected T getHostActivity() {
        return activity;
    }

    protected void hideProgress() {
        if (progressBar != null) {
            // Posting to the UI thread lets background tasks call this.
            getHostActivity().runOnUiThread(new HideListProgressRunnable(this));
        }
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        // Falls back to the application context while the fragment is detached, so callers get a
        // non-null context.
        return context == null ? MainApplication.getInstance().getApplicationContext() : context;
    }

    /**
     * Called when an item that is not a ringtone but has a URL is clicked.
     *
     * @param position position clicked
     * @param ringtone clicked item
     */
    protected void onRingtoneSelected(int position, Ringtone ringtone) {
    }

    protected void playRingtone(ProgressBar progressBar, ImageView imageView, Ringtone ringtone,
            int position) {
        // A missing or non-numeric id leaves id at 0.
        int id = 0;
        try {
            id = Integer.valueOf(ringtone.getId());
        } catch (Exception ex) {
        }

        try {
            // Hides the spinner on the previously playing row before the new item is handled.
            View itemView = findItemView(playingPosition);
            if (itemView != null && itemView.findViewById(R.id.progress_wait_play_ringtone) != null) {
                itemView.findViewById(R.id.progress_wait_play_ringtone).setVisibility(View.GONE);
            }
            RingtonePlayer player = RingtonePlayer.getInstance();
            // The same id toggles play and pause. A new id either plays inline or, when
            // listenEnabled is set and the count exceeds max_listen, opens the detail screen with
            // autoplay. With max_listen 3, that diversion starts once getInlinePlayCount() reaches 4.
            if (player.getCurrentId() != id) {
                if (Logger.getInlinePlayCount() > maxListenCount && listenEnabled) {
                    RingtoneAdapter adapter = (RingtoneAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        // The detail screen receives the whole list through a static field.
                        DetailActivity.ringtones = adapter.getRingtones();
                    }
                    openDetail(ringtone, true, position);
                } else {

                    playingId = id;
                    playingPosition = position;

                    // Marks which status icon is active by its hash.
                    RingtoneAdapter.selectedViewHash = imageView.hashCode();

                    player.addListener(getClass().getSimpleName() + hashCode(), playerListener);
                    player.play(ringtone, getHostActivity(), progressBar, imageView);

                    // Only inline plays are counted; diversions and play/pause toggles are not.
                    Logger.incrementInlinePlayCount();
                }
            } else {
                player.togglePlayPause();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Open Detail screen on click.
     *
     * @param autoPlay whether the detail screen should start playing
     */
    protected void openDetail(Ringtone ringtone, boolean autoPlay, int position) {
        // Stops all playback before opening the detail screen, which gets the ringtone as JSON
        // under KeyRingtone.
        RingtonePlayer.getInstance().stopAll();
        playingPosition = position;
        Intent intent = new Intent(activity, DetailActivity.class);
        intent.putExtra("KeyRingtone", new Gson().toJson(ringtone));
        intent.putExtra("KeyPositionRingtone", position);
        intent.putExtra("isPlay", autoPlay);
        getContext().startActivity(intent);
    }

    /**
     * Setup views after layout created.
     *
     * @param rootView layout view
     */
    protected abstract void setupViews(View rootView);

    protected void scrollToPlaying() {
        try {
            if (recyclerView != null) {
                // Scrolls to the index DetailActivity last recorded, not to playingPosition. Any
                // error is ignored.
                recyclerView.scrollToPosition(DetailActivity.currentIndex);
            }
        } catch (Exception ex) {
        }
    }

    protected void showProgress() {
        if (progressBar != null) {
            getHostActivity().runOnUiThread(new ShowListProgressRunnable(this));
        }
    }
}
