/*
 * Singleton that plays one ringtone at a time through a shared MediaPlayer. play resets state on
 * the caller's thread, then posts a PlayRunnable to a background HandlerThread. That runnable sets
 * the data source, either a local file or a URL resolved through RequestConfig, and calls
 * prepareAsync. PreparedListener then starts playback, while a 10-second PlayerCountDownTimer
 * retries through LoadRingtoneTask if preparation stalls. Listener callbacks, icon changes and
 * progress hiding go through postToMain to the main looper. The active flag gates most work:
 * stopPlayback clears it, and callbacks from stale loads check it before acting.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obralix.ringtone.forphone.model.Ringtone;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RingtonePlayer {

    private static RingtonePlayer instance = null;
    /**
     * Handler on playerThread, created lazily by getHandler; most MediaPlayer commands are posted
     * through it.
     */
    private Handler playbackHandler;
    ProgressBar progressBar;
    private Runnable progressRunnable;
    private ImageView icon;
    private HandlerThread playerThread;
    private Handler mainHandler = null;
    /**
     * Last PlayerPrepareRunnable posted by startPlayer; kept so a newer start or stopAll can
     * remove it before it runs.
     */
    private Runnable pendingRunnable = null;
    /**
     * Last PlayRunnable posted by play; removed when another play call or stopAll supersedes it.
     */
    private PlayRunnable pendingPlayRunnable = null;
    Ringtone ringtone;
    /**
     * Numeric id of the current ringtone; it is -1 when stopped or when the id does not parse as
     * an integer.
     */
    private int currentId = -1;
    /**
     * Reset to 1 for each new play; getProgressPercent divides by it and returns 0 when it is not
     * positive.
     */
    int durationMs = 1;
    /**
     * True while a ringtone is loading, playing or paused; stopPlayback clears it and many
     * callbacks check it before acting.
     */
    boolean active = false;
    /**
     * On Lollipop and later, isPlaying answers from this flag instead of asking MediaPlayer.
     */
    boolean playing = false;
    /**
     * When true, updateIcon shows the download state (isDownloaded) in place of the play state on
     * non-playlist icons.
     */
    private boolean pendingDownload = false;
    private boolean isDownloaded;
    /**
     * Local path or URL actually played; startPlayback chooses between the recorded file and the
     * URL.
     */
    private String filePath;
    /**
     * When false, the next play call only sets it back to true and returns. PlayRunnable clears it
     * right after replaying a ringtone from its URL.
     */
    private boolean allowPlay = true;
    /**
     * Keyed by a caller-chosen string; adding with an existing key replaces the earlier listener.
     */
    Map<String, PlayerListener> listeners = new HashMap<>();
    private MediaPlayer.OnCompletionListener completionListener = new PlaybackCompletionListener(this);
    /**
     * One MediaPlayer reused for every ringtone through reset; release sets it to null.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();

    public interface PlayerListener {

        void onLoading(Ringtone ringtone);

        void onReady(Ringtone ringtone);

        void onPlay(Ringtone ringtone);

        void onPause(Ringtone ringtone);

        void onStop(Ringtone ringtone);

        void onError(Ringtone ringtone);

        void onComplete(Ringtone ringtone);
    }

    /**
     * Wires the completion listener and the music stream once, and starts the background thread
     * that getHandler binds to.
     */
    private RingtonePlayer() {
        mediaPlayer.setOnCompletionListener(completionListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build());
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        playerThread = new HandlerThread("RingtonePlayerThread", Process.THREAD_PRIORITY_BACKGROUND);
        playerThread.start();
    }

    /**
     * Prepares state for a new ringtone on the caller's thread, before any MediaPlayer work is
     * posted. It stops the previous ringtone, reports its play count and picks filePath: the
     * recorded file when one is set, otherwise the URL.
     */
    private void startPlayback(Ringtone newRingtone, ProgressBar newProgressBar, ImageView newIcon) {
        // While playing, stopAll also removes queued runnables and posts a MediaPlayer stop;
        // otherwise stopPlayback only resets UI state.
        if (isPlaying()) {
            stopAll();
        } else {
            stopPlayback();
        }
        // Must come after the stop, because stopPlayback clears active.
        markActive();
        playing = true;
        durationMs = 1;
        pendingDownload = false;
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (newProgressBar != null) {
            progressBar = newProgressBar;
        }
        if (newIcon != null) {
            icon = newIcon;
        }
        // The play count is reported for the outgoing ringtone before it is replaced.
        if (ringtone != null) {
            StatsReporter.getInstance().reportPlayCount(ringtone);
        }
        ringtone = newRingtone;
        currentId = -1;
        try {
            // An id that is not numeric leaves currentId at -1 and is only logged.
            currentId = Integer.parseInt(newRingtone.getId());
        } catch (Exception e) {
            Logger.logError(e);
        }
        filePath = newRingtone.getFile();
        // A recorded file that no longer exists is dropped, and the ringtone plays online from its
        // URL instead.
        if (!TextUtils.isEmpty(filePath)) {
            if (!new File(filePath).exists()) {
                filePath = newRingtone.getUrl();
                newRingtone.setFile("");
                newRingtone.online(true);
            }
        } else {
            filePath = newRingtone.getUrl();
        }
        notifyState(null);
    }

    /**
     * Synchronized, so concurrent first calls share one main-looper Handler; after release clears
     * it, the next call creates a new one.
     */
    private synchronized void postToMain(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        if (mainHandler != null) {
            mainHandler.post(r);
        }
    }

    /**
     * Ends the current attempt as a failure and requires ringtone to be set. stopPlayback clears
     * active, loading time is set to -1, the error is counted and listeners get "error". The
     * exception goes to Crashlytics only when both a source and an exception are given and play
     * logging is on; the timer's call with ("", null) sends nothing.
     */
    void reportError(String source, Exception e) {
        stopPlayback();
        ringtone.setLoading(false).setLoadingTime(-1);
        StatsReporter.getInstance().reportPlayError(ringtone);
        notifyState("error");
        if (e != null && !TextUtils.isEmpty(source) && Preferences.getInstance().isLogPlay()) {
            com.crashlytics.android.Crashlytics.logException(new CountryAwareException("Play error: " + source + "\n", e));
        }
    }

    final void notifyState(String state) {
        // The ringtone is captured when the call is made, so listeners get that ringtone even if
        // another replaces it before the main thread runs the callback.
        postToMain(new NotifyListenersRunnable(this, state, ringtone));
    }

    /**
     * Lazy singleton; after release clears instance, the next call builds a new player with a new
     * MediaPlayer and thread.
     */
    public static synchronized RingtonePlayer getInstance() {
        if (instance == null)
            instance = new RingtonePlayer();
        return instance;
    }

    final void notifyPlaying() {
        updateIcon("playing");
        notifyState("playing");
    }

    /**
     * After release nulls playerThread, the first branch is skipped and a new HandlerThread and
     * Handler are created here.
     */
    private synchronized Handler getHandler() {
        if (playerThread != null) {
            if (playbackHandler == null) {
                playbackHandler = new Handler(playerThread.getLooper());
            }
        }
        if (playbackHandler == null || playerThread == null) {
            playerThread = new HandlerThread("RingtonePlayerThread", Process.THREAD_PRIORITY_BACKGROUND);
            playerThread.start();
            playbackHandler = new Handler(playerThread.getLooper());
        }
        return playbackHandler;
    }

    private void hideProgress() {
        if (progressBar != null) {
            postToMain(new HideProgressRunnable(this, progressBar));
        }
    }

    /**
     * With the play-handler preference on, the start is posted to the background thread as a
     * PlayerPrepareRunnable that replaces any one still queued. Otherwise MediaPlayer starts here,
     * the ringtone records its duration and the progress bar is shown. In both cases the icon and
     * listeners switch to "playing" at once.
     */
    final synchronized void startPlayer() {
        if (Preferences.getInstance().isPlayHandler()) {
            if (pendingRunnable != null) {
                getHandler().removeCallbacks(pendingRunnable);
            }
            pendingRunnable = new PlayerPrepareRunnable(this);
            getHandler().post(pendingRunnable);
        } else {
            mediaPlayer.start();
            ringtone.setLoading(false).setDuration(mediaPlayer.getDuration());
            showProgressLater();
        }
        notifyPlaying();
    }

    /**
     * One step of the progress loop: while playing, ProgressUpdater runs 600 ms later on the
     * background thread and calls back here, so the loop ends once isPlaying is false. One
     * ProgressUpdater is reused so stopAll can remove it by reference.
     */
    final void scheduleProgress() {
        if (isPlaying()) {
            if (progressRunnable == null) {
                progressRunnable = new ProgressUpdater(this);
            }
            updateIcon("playing");
            if (playerThread != null) {
                getHandler().postDelayed(progressRunnable, 600);
            }
        }
    }

    /**
     * Retry load: resolves filePath to a request URL through RequestConfig and hands preparation
     * to the playback thread through MediaPrepareRunnable. A false result is reported as a play
     * error in onPostExecute.
     */
    static class LoadRingtoneTask extends AsyncTask<String, Integer, Boolean> {

        private String resultPath = "";
        private Exception error;

        private LoadRingtoneTask() {
        }

        @Override
        protected Boolean doInBackground(String... sUrl) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                // Returns true with no error when playback was stopped in the meantime.
                if (!player.active) {
                    return true;
                }
                if (player.isPlaying()) {
                    player.mediaPlayer.stop();
                }
                resultPath = RequestConfig.getInstance().newRingtoneFactory().createRequest(player.filePath).getLabel();
                // If the resolved URL contains the current default format, the default swaps:
                // formatPopular (any case) becomes formatNew, and any other value becomes
                // formatPopular. The resulting default is then set as the storage override.
                if (resultPath.contains(RequestConfig.formatDefault)) {
                    RequestConfig.formatDefault = RequestConfig.formatDefault.equalsIgnoreCase(RequestConfig.formatPopular) ? RequestConfig.formatNew : RequestConfig.formatPopular;
                }
                RequestConfig.getInstance().setStorageOverride(RequestConfig.formatDefault);
                player.getHandler().post(new MediaPrepareRunnable(this, player));
                return true;
            } catch (Exception e) {
                Logger.logError(e);
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (!result) {
                    // If the failure came before a URL was resolved, resultPath is still empty, so
                    // reportError skips the Crashlytics report.
                    RingtonePlayer.getInstance().reportError(resultPath, error);
                }
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }


    /**
     * Requires ringtone to be set; a requested ring never starts the retry task.
     */
    final void fetchRingtone() {
        if (!ringtone.isRequestedRing()) {
            LoadRingtoneTask task = new LoadRingtoneTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void markActive() {
        active = true;
    }

    private void markInactive() {
        active = false;
    }

    final void showProgressLater() {
        postToMain(new ShowProgressRunnable(this));
    }

    /**
     * Shared load timeout of 10 seconds, ticking each second. PlayRunnable starts it before
     * preparing, and PreparedListener and the error paths cancel it. If it runs out, the attempt
     * is reported as failed and reloaded through fetchRingtone.
     */
    static class PlayerCountDownTimer extends CountDownTimer {

        private static PlayerCountDownTimer instance;

        public PlayerCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public static void cancelTimer() {
            if (instance != null)
                instance.cancel();
        }

        public static void startTimer() {
            // Cancel and then start, so each call restarts the full 10-second countdown.
            if (instance == null)
                instance = new PlayerCountDownTimer(10000, 1000);
            instance.cancel();
            instance.start();
        }

        @Override
        public void onFinish() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            try {
                // With an empty source and a null exception this only stops, counts and notifies;
                // nothing goes to Crashlytics.
                player.reportError("", null);
                RequestConfig.getInstance().setStorageOverride(RequestConfig.formatDefault);
                if (player.ringtone != null) {
                    player.notifyState(null);
                    // reportError left the player inactive; the retry only loads for an active one.
                    player.markActive();
                    player.fetchRingtone();
                }
            } catch (Exception er) {
                // If the retry throws, listeners get "stop" and the failure is logged.
                player.notifyState("stop");
                Logger.logError(er, "PlayerCountDownTimer.onFinish()");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.logDebug("PlayerCountDownTimer.onTick() " + millisUntilFinished + " " + Thread.currentThread().getName());
        }
    }

    // Updates the progress bar and reschedules itself while playing.
    private static class ProgressUpdater implements Runnable {

        /**
         * Weak, so a queued update does not keep the player reachable.
         */
        private WeakReference<RingtonePlayer> playerRef;

        public ProgressUpdater(RingtonePlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void run() {
            RingtonePlayer player = playerRef.get();
            if (player != null) {
                if (player.progressBar != null) {
                    player.progressBar.setProgress(player.getProgressPercent());
                }
                player.scheduleProgress();
            }
        }
    }

    /**
     * Frees the MediaPlayer and drops the views, ringtone, handlers and singleton reference, so
     * the next getInstance builds a new player.
     */
    public synchronized void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            progressBar = null;
            icon = null;
            ringtone = null;
            playerThread = null;
            playbackHandler = null;
            mainHandler = null;
            instance = null;
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void setCurrentId(int id) {
        currentId = id;
    }

    /**
     * Shows the new bar right away only if a ringtone is active.
     */
    public void attachViews(ProgressBar newProgressBar, ImageView newIcon) {
        icon = newIcon;
        progressBar = newProgressBar;
        if (active && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point for playing a ringtone. When allowPlay is false the call is swallowed once.
     * Otherwise state is reset and any queued PlayRunnable is replaced, so calls made before the
     * thread reaches them load only the latest ringtone.
     */
    public synchronized void play(Ringtone newRingtone, BaseActivity activity, ProgressBar newProgressBar, ImageView newIcon) {
        if (!allowPlay) {
            allowPlay = true;
            return;
        }
        startPlayback(newRingtone, newProgressBar, newIcon);
        if (pendingPlayRunnable != null) {
            getHandler().removeCallbacks(pendingPlayRunnable);
        }
        pendingPlayRunnable = new PlayRunnable(activity);
        getHandler().post(pendingPlayRunnable);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    public void addListener(String key, PlayerListener listener) {
        listeners.put(key, listener);
    }

    public void setDownloadState(boolean pending, boolean downloaded) {
        pendingDownload = pending;
        isDownloaded = downloaded;
    }

    /**
     * Position as a truncated percentage of durationMs, also stored on the ringtone; for example
     * 4500 ms into 12000 ms gives 37. Returns 0 when inactive, when the duration is not positive,
     * or when MediaPlayer throws.
     */
    public int getProgressPercent() {
        if (active) {
            try {
                int durationMs2 = this.durationMs;
                if (durationMs2 <= 0) {
                    return 0;
                }
                int position = mediaPlayer.getCurrentPosition();
                ringtone.setCurrentPosition(position);
                return (int) ((((float) position) / ((float) durationMs2)) * 100.0f);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The playlist icon (R.id.icon_playing_status) shows playing only for "playing" and the big
     * pause icon otherwise. Other icons first show the download state when a download is pending,
     * then playing or pause, then download status for a ringtone that is not online, and otherwise
     * the normal icon. For example, "stop" for a local ringtone gives icon_download_status.
     */
    public void updateIcon(String state) {
        if (icon != null) {
            boolean playList = icon.getId() == R.id.icon_playing_status;
            int resId = R.drawable.icon_normal;
            if (playList) {
                if ("pause".equals(state)) {
                    resId = R.drawable.icon_pause_big;
                } else if ("playing".equals(state)) {
                    resId = R.drawable.icon_playing_big;
                } else {
                    resId = R.drawable.icon_pause_big;
                }
            } else if (pendingDownload) {
                if (isDownloaded) {
                    resId = R.drawable.icon_normal;
                } else {
                    resId = R.drawable.icon_download_status;
                }
            } else if ("playing".equals(state)) {
                resId = R.drawable.icon_playing;
            } else if ("pause".equals(state)) {
                resId = R.drawable.icon_pause;
            } else if (!(ringtone == null || ringtone.isOnline())) {
                resId = R.drawable.icon_download_status;
            }
            postToMain(new ImageResourceRunnable(this, icon, resId));
        }
    }

    public int getDurationMs() {
        return durationMs;
    }

    public int getCurrentPosition() {
        if (active) {
            try {
                return mediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Below Lollipop it asks MediaPlayer; any exception, such as a released player, reads as not
     * playing.
     */
    public boolean isPlaying() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return playing;
            }
            return mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    protected boolean isActive() {
        return active;
    }

    /**
     * Acts only while active: the actual pause is posted to the background thread, while status,
     * icon and listeners switch to "pause" at once.
     */
    public void pause() {
        if (active) {
            markActive();
            try {
                getHandler().post(new PlayerPauseRunnable(this));
            } catch (Exception exception) {
                Logger.logError(exception);
            }
            if (ringtone != null) {
                ringtone.setStatus("pause");
            }
            updateIcon("pause");
            notifyState("pause");
        }
    }

    public void togglePlayPause() {
        // Marks active first, because pause and stopPlayback act only on an active player.
        markActive();
        if (isPlaying()) {
            pause();
        } else {
            if (ringtone != null) {
                ringtone.setStatus("playing");
            }
            playing = true;
            getHandler().post(new PlayerStartRunnable(this));
        }
    }

    /**
     * Full stop: clears the id and posts a MediaPlayer stop only when playing. It removes queued
     * progress, prepare and play runnables so none fire after the stop, then resets UI state
     * through stopPlayback.
     */
    public void stopAll() {
        currentId = -1;
        if (isPlaying()) {
            playing = false;
            getHandler().post(new PlayerStopRunnable(this));
        }
        if (progressRunnable != null) {
            getHandler().removeCallbacks(progressRunnable);
        }
        if (pendingRunnable != null) {
            getHandler().removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
        if (pendingPlayRunnable != null) {
            getHandler().removeCallbacks(pendingPlayRunnable);
            pendingPlayRunnable = null;
        }
        stopPlayback();
    }

    /**
     * Stops playback with the given views bound, so their icon and bar are reset too.
     */
    public void stop(ProgressBar newProgressBar, ImageView newIcon) {
        attachViews(newProgressBar, newIcon);
        stopAll();
    }

    /**
     * Stops and resets the MediaPlayer on the playback thread.
     */
    public void reset() {
        getHandler().post(new PlayerStopRunnable(this));
    }

    /**
     * Resets UI state only and leaves MediaPlayer untouched; when already inactive it does
     * nothing, so repeated calls notify "stop" once.
     */
    public void stopPlayback() {
        if (active) {
            markInactive();
            hideProgress();
            updateIcon("stop");
            if (ringtone != null) {
                ringtone.setStatus("stop");
            }
            notifyState("stop");
        }
    }


    /**
     * Runs on the playback thread and reads the ringtone from the singleton at run time, not when
     * posted. It does nothing once the activity is gone.
     */
    static class PlayRunnable implements Runnable {

        private WeakReference<BaseActivity> activityRef;

        public PlayRunnable(BaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Aborts only below Lollipop, for an online ringtone when no network is available.
         * markActive comes first so stopPlayback inside reportError runs and notifies "stop".
         */
        final boolean shouldAbortOnline(Activity activity, RingtonePlayer owner, Ringtone ringtone) {
            if (!ringtone.isOnline() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || NetworkUtil.isNetworkAvailableOrPrompt(activity, true)) {
                return false;
            }
            owner.markActive();
            owner.reportError("", null);
            return true;
        }

        @Override
        public void run() {
            RingtonePlayer player = RingtonePlayer.getInstance();
            Ringtone ringtone = player.ringtone;
            BaseActivity activity = activityRef.get();
            if (activity == null || ringtone == null) return;
            try {
                RingtonePlayer.getInstance().mediaPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String file = player.filePath;
            // Started before the data source is set, so a stall anywhere in loading leads to the
            // timeout retry after 10 seconds.
            RingtonePlayer.PlayerCountDownTimer.startTimer();
            try {
                if (!Logger.isMainPackage(activity)) {
                    // Returning here leaves the timer running, so onFinish later reports an error
                    // and retries.
                    return;
                }
                try {
                    player.mediaPlayer.reset();
                } catch (Exception e2) {
                    Logger.logError(e2);
                }
                // Online ringtones resolve to a request URL through RequestConfig and are marked
                // loading; local ones play from a file URI.
                if (ringtone.isOnline()) {
                    RequestConfig config = RequestConfig.getInstance();
                    RequestConfig.RingtoneFactory factory = config.newRingtoneFactory();
                    RequestConfig.RingtoneRequest request = factory.createRequest(player.filePath);
                    request.setRequestStorage(ringtone.isRequestedRing());
                    file = request.getLabel();
                    player.mediaPlayer.setDataSource(file);
                    ringtone.setLoading(true);
                } else {
                    player.mediaPlayer.setDataSource(activity, Uri.fromFile(new File(player.filePath)));
                }
                player.mediaPlayer.setOnPreparedListener(new PreparedListener(this, player, activity, ringtone));
                player.mediaPlayer.setOnErrorListener(new RingtoneErrorListener(this, player, activity, ringtone));
                player.mediaPlayer.prepareAsync();
                // On Lollipop and later the network check comes after prepareAsync and only
                // cancels the timer, so no timeout retry follows.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ringtone.isOnline() && !NetworkUtil.isNetworkAvailableOrPrompt(activity, true)) {
                    player.markActive();
                    PlayerCountDownTimer.cancelTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                PlayerCountDownTimer.cancelTimer();
                if (ringtone == null) {
                    return;
                }
                // A local file that fails is deleted, the ringtone switches to its URL and play
                // posts a new PlayRunnable; allowPlay then swallows the next play call.
                if (!ringtone.isOnline()) {
                    try {
                        File exFile = new File(ringtone.getFile());
                        if (exFile.exists()) {
                            exFile.delete();
                        }
                    } catch (Exception ignored) {

                    }
                    ringtone.setFile("").online(true).getUrl();
                    player.play(ringtone, activity, player.progressBar, player.icon);
                    player.allowPlay = false;
                    return;
                }
                // An online failure falls back to LoadRingtoneTask, and if that cannot start, the
                // error is reported with the resolved URL.
                try {
                    player.fetchRingtone();
                } catch (Exception ex2) {
                    player.reportError(file, ex2);
                }
            }
        }
    }
}
