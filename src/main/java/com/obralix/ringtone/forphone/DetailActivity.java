/*
 * Shows one ringtone from the shared static list, plays it through the RingtonePlayer singleton,
 * and steps to its neighbours while listing the next few below it. It can also set that ringtone
 * as a system sound or contact ringtone, or download it. setRingtone handles a local ringtone at
 * once through saveToMediaStore and applyRingtone; an online one goes to SetRingtoneTask, whose
 * onPostExecute calls applyRingtone. The static fields pendingType, appliedUri, ringtoneSaved and
 * contactUri carry state between the activity, that task and the broadcast receivers that hear
 * back from the dialog activities. A countdown flips the view to a native ad during long previews,
 * and a fake call, alarm or SMS panel can replay the sound that was applied.
 */
package com.obralix.ringtone.forphone;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.ringtone.forphone.model.Ringtone;
import com.obralix.ringtone.forphone.ui.EqualizerView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class DetailActivity extends BannerAdActivity implements View.OnClickListener {
    /**
     * Maps view ids to the save action each one triggers; bindDetailItems walks it once during
     * setup.
     */
    private static final SparseArray<RingtoneTagTypes.SaveAction> actionIcons = new ActionIconMap();

    /**
     * The action waiting on a permission, confirmation or contact pick. It is static, so it
     * outlives this instance; startSetRingtone and handleContactResult reset it to null once used.
     */
    static RingtoneTagTypes.SaveAction pendingType;
    /**
     * Filled by other screens before this one opens. It may hold "nativeAd" placeholder entries,
     * which fillRingtones and loadCurrentRingtone skip over.
     */
    public static List<Ringtone> ringtones = new ArrayList<>();
    public static int currentIndex = 0;
    /**
     * The index before the last move. loadCurrentRingtone compares it with currentIndex to find
     * the direction, and falls back to it when a placeholder sits at a list end.
     */
    public static int previousIndex;
    /**
     * Written on a background thread in SetRingtoneTask.doInBackground and read in onPostExecute.
     * setRingtone resets it to true before each download.
     */
    private static boolean ringtoneSaved = true;
    /**
     * The MediaStore row last inserted or applied. playPreview builds the system Ringtone from it.
     */
    private static Uri appliedUri = null;
    /**
     * Set from the contact picker result and cleared in pickContact. The CONTACT_RINGTONE branch
     * of applyRingtone writes only when it is non-null.
     */
    private static Uri contactUri = null;
    /**
     * The last applied action. It decides which fake panel showFakeCallPanel opens and is sent to
     * the feedback dialog.
     */
    private static RingtoneTagTypes.SaveAction appliedType = RingtoneTagTypes.SaveAction.RINGTONE;
    /**
     * Numeric ids already reported as downloaded in this process. addIfAbsent keeps concurrent
     * tasks from reporting the same id twice.
     */
    private static CopyOnWriteArrayList<Integer> downloadedIds = new CopyOnWriteArrayList<>();
    TextView nameText;
    SeekBar seekBar;
    Ringtone currentRingtone;
    RingtonePlayer player;
    ImageView playingIcon;
    UnifiedNativeAd nativeAd;
    EqualizerView equalizer;
    boolean ratingShown;
    FrameLayout adContainer;
    View settingsLayout;
    ImageView settingIcon;
    ViewFlipper flipper;
    int barWidth = 5;
    private TextView onlineText;
    private int adCounter;
    /**
     * A snapshot of ringtones.size() taken in setupContent. The prev/next bounds checks use it
     * rather than the live size.
     */
    private int itemCount = 0;
    private PlayCountdown previewTimer;
    private RecyclerView recycler;
    private android.media.Ringtone systemRingtone;
    private View fakeCallContainer;
    private View fakeCallView;
    private View fakeAlarmContainer;
    private View fakeSmsContainer;
    private SetRingtoneTask setTask;
    boolean interstitialShown = false;
    boolean waitingForDownload;
    private boolean previewing = false;
    private boolean frontShown = true;
    private boolean fakeCallShowing;
    private boolean settingsOpen = false;
    /**
     * maybeSaveCounter compares it with the download counter. setupContent replaces it with the
     * "ad_count" preference, with 10 as the fallback.
     */
    private int adInterval = 10;
    private final int nextRingtoneCount = 4;
    /**
     * Set by requestSetRingtone and cleared by startSetRingtone. While it stays true, onResume
     * retries the pending action.
     */
    private boolean awaitingSetResult;
    /**
     * True while the question dialog is open, so onResume does not start a set behind it.
     */
    private boolean questionPending;
    /**
     * Keeps onResume and the permission callback from opening a second contact picker while one is
     * open.
     */
    private boolean contactPicking;
    /**
     * Set when the download-success dialog is approved. CloseDetailReceiver then calls
     * closeAndShowDownloaded.
     */
    private boolean closeOnDownload;
    private final String deleteTag = "DeleteRingtone";

    View.OnClickListener playClickListener = new DetailItemClickListener(this);

    protected ViewHolderBinder itemBinder = new DetailItemBinder(this);

    private View.OnClickListener tagClickListener = new DetailTagClickListener(this);

    private RingtonePlayer.PlayerListener playerListener = new PlayerCallbackAdapter(this);

    IoAction deleteAction = new DeleteDialogCallback(this);

    /**
     * Calls bindItem for each entry of actionIcons, so every option view shares tagClickListener.
     */
    private void bindDetailItems(RelativeLayout layout) {
        for (int i = 0; i < actionIcons.size(); i++) {
            int key = actionIcons.keyAt(i);
            RingtoneTagTypes.SaveAction value = actionIcons.valueAt(i);
            bindItem(layout, key, value);
        }
    }

    /**
     * The action goes into the view tag so the one shared listener can tell which option was
     * tapped.
     */
    private void bindItem(RelativeLayout layout, int i, RingtoneTagTypes.SaveAction saveAction) {
        View v = layout.findViewById(i);
        v.setTag(saveAction);
        v.setOnClickListener(tagClickListener);
    }

    /**
     * A null fileUri is accepted only for DOWNLOAD of a ringtone that is no longer online; every
     * other null case shows the action's error. For example, DOWNLOAD after onPostExecute marked
     * the ringtone offline goes on to the download-success branch, while NOTIFICATION with a null
     * uri stops at the error toast.
     */
    private void applyRingtone(Uri fileUri, RingtoneTagTypes.SaveAction saveAction, Ringtone ringtone) {
        if (fileUri == null && (saveAction != RingtoneTagTypes.SaveAction.DOWNLOAD || ringtone.isOnline())) {
            showMessage(saveAction.getErrorRes());
            return;
        }
        if (saveAction != RingtoneTagTypes.SaveAction.DOWNLOAD) {
            try {
                if (saveAction != RingtoneTagTypes.SaveAction.CONTACT_RINGTONE) {
                    // getFlag supplies the RingtoneManager type. Writing the default needs the
                    // write-settings permission; without it the SecurityException below turns into
                    // a toast.
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), saveAction.getFlag(), fileUri);
                } else if (contactUri != null) {
                    ContentValues values = new ContentValues(1);
                    // This is the column that ContactsContract.Contacts.CUSTOM_RINGTONE names,
                    // stored as the uri string on the picked contact's row.
                    values.put("custom_ringtone", fileUri.toString());
                    getContentResolver().update(contactUri, values, null, null);
                }
                // These are recorded only after the write succeeds, so the fake-call preview
                // replays what was actually applied.
                appliedType = saveAction;
                appliedUri = fileUri;
                Intent intent = new Intent(DetailActivity.this, DialogSettingRingtoneSuccess.class);
                intent.putExtra("confirm_setting_success", saveAction.getActionName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof SecurityException) {
                    showToast(R.string.permission_denied, Toast.LENGTH_LONG);
                }
                // Returning here also skips the analytics event at the end.
                return;
            }
        } else {
            // The DOWNLOAD path bumps the download counter, then either shows the success dialog
            // or, when the user opted out of it, a toast plus the interstitial.
            Logger.incrementCounter();
            boolean willRepeat = Preferences.getInstance().getRepeatAskViewDownloaded();
            if (willRepeat) {
                Intent intent = new Intent(DetailActivity.this, DialogDownloadSuccess.class);
                startActivity(intent);
            } else {
                showMessage(saveAction.getSuccessRes());
                showInterstitial();
            }
        }

        // Logged after either success path; every failure path returns before this line.
        AnalyticsTracker.getInstance().logEvent("SetRingtone", "", "", 1);
    }

    final void updateFavoriteState() {
        if (Logger.isFavorite(getApplicationContext(), currentRingtone)) {
            ImageView favoriteIcon = findViewById(R.id.icon_favorite);
            favoriteIcon.setImageResource(R.drawable.icon_favorite_active);
        } else {
            ImageView favoriteIcon = findViewById(R.id.icon_favorite);
            favoriteIcon.setImageResource(R.drawable.img_favorite);
        }
    }

    /**
     * Posts to the UI thread because showMessage can be reached from saveToMediaStore while it
     * runs inside doInBackground.
     */
    private void showToast(int text, int length) {
        runOnUiThread(new DetailActivityToastRunnable(this, text, length));
    }

    private void fillRingtones(List<Ringtone> list, int start) {
        // An IndexOutOfBoundsException from a placeholder at the last index is swallowed, and the
        // list keeps whatever was added before it.
        try {
            int count = 0;
            // Each pass adds exactly one entry, so the list holds up to nextRingtoneCount (4)
            // ringtones. For example, with start = 5 and a "nativeAd" placeholder at 6, it adds
            // the entries at 5, 7, 8 and 9.
            while (count < nextRingtoneCount && start < ringtones.size()) {
                count++;
                Ringtone ringtone = ringtones.get(start);
                // A native ad placeholder is replaced by the entry after it
                if (ringtone.getId().equalsIgnoreCase("nativeAd")) {
                    start++;
                    ringtone = ringtones.get(start);
                }

                list.add(ringtone);
                start++;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the ad assets, then gives video ads a taller minimum media height (120 instead of 100)
     * and registers a lifecycle callback on the controller.
     */
    void populateAd(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        populateAdAssets(ad, adView);
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        VideoController vc = ad.getVideoController();
        if (vc.hasVideoContent()) {
            mediaView.setMinimumHeight(120);
            vc.setVideoLifecycleCallbacks(new DetailVideoCallback(this));
        } else {
            mediaView.setMinimumHeight(100);
        }
    }

    /**
     * The assets of a native ad, shared with the list adapter's ad rows.
     */
    static void populateAdAssets(UnifiedNativeAd ad, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);

        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // Each optional asset that is absent is hidden, so a reused ad view shows no leftover text
        // or image from a previous ad.
        if (ad.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registering the ad comes last, after every asset view has been set on the ad view.
        adView.setNativeAd(ad);
    }

    /**
     * Rebuilds the up-next list starting at the entry after currentIndex. The first call creates
     * and attaches the adapter, and later calls only swap its items.
     */
    final void updateRingtoneList() {
        List<Ringtone> copy = new ArrayList<>();
        fillRingtones(copy, currentIndex + 1);
        RingtoneAdapter adapter = (RingtoneAdapter) this.recycler.getAdapter();
        if (adapter == null) {
            adapter = new RingtoneAdapter(this, copy, false, true);
            adapter.setItemBinder(itemBinder);
            this.recycler.setAdapter(adapter);
        } else {
            adapter.setItems(copy);
        }
    }

    /**
     * Reads the picked contact and runs the pending action against it. The return value is true
     * even when the uri is null or an error is logged.
     */
    private boolean handleContactResult(Intent intent) {
        try {
            contactUri = intent.getData();
            if (contactUri != null && pendingType != null) {
                setRingtone(currentRingtone, pendingType);
                pendingType = null;
            }
        } catch (Exception e) {
            Logger.logError(e, "Set Ringtone for Contact error");
        }
        return true;
    }

    /**
     * A local ringtone is saved and applied straight away. An online one, or a local one whose
     * save or apply throws, falls through to the background task.
     */
    private void setRingtone(Ringtone ringtone, RingtoneTagTypes.SaveAction saveAction) {
        try {
            if (!ringtone.isOnline()) {
                applyRingtone(saveToMediaStore(ringtone, saveAction), saveAction, ringtone);
                return;
            }
        } catch (Exception e) {
            Logger.logError(e, "setRingtone");
        }
        // The shared result fields are reset before the task starts, so a result left over from an
        // earlier run is not reused.
        ringtoneSaved = true;
        appliedUri = null;
        setTask = new SetRingtoneTask(this);
        DownloadRequest request = new DownloadRequest(ringtone, saveAction);
        // Cleared in onPostExecute once the task has finished.
        waitingForDownload = true;
        setTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    /**
     * Loads an ad on the first call and then on every fourth one. Call 1 sees adCounter 0 and
     * loads, calls 2 to 4 see 1 to 3 and only count, and call 5 sees 4 and loads again.
     */
    private void loadNativeAd() {
        if (!Preferences.getInstance().isSupportNative()) {
            return;
        }

        if (adCounter == 0 || (adCounter > 0 && adCounter % 4 == 0)) {

            adCounter++;
            AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admod_ad_native_detail_id));
            builder.forUnifiedNativeAd(new NativeAdLoadedListener(this));

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new DetailAdListener(this)).build();
            Logger.logDebug("load detail native ad !!!!!!");
            adLoader.loadAd(AdManager.getInstance().buildAdRequest());
        } else
            adCounter++;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code pickContact uses. Contact permissions are checked again here
        // before the result is applied.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            if (!ensureContactPermissions(false)) {
                showToast(R.string.permission_denied, Toast.LENGTH_LONG);
                return;
            }
            handleContactResult(data);
        }
    }

    /**
     * The ad face is offered only while a track of at least 20 s (20000 ms) is playing and no flip
     * is already showing.
     */
    private boolean shouldShowNativeAd() {
        return !previewing && nativeAd != null && player.getDurationMs() >= 20000 && player.isPlaying();
    }

    @Override
    public String getAdUnitId() {
        return getString(R.string.admod_ad_detail_banner_unit_id);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detail);
        keepScreenOn();
        Bundle extras = getIntent().getExtras();
        // Both indices start at the opened position, so the first move has a defined direction.
        currentIndex = extras.getInt("KeyPositionRingtone");
        previousIndex = currentIndex;
        String jsonMyObject = getIntent().getExtras().getString("KeyRingtone");
        Gson parser = new Gson();
        // The opened ringtone arrives as JSON and is parsed with Gson, separate from the shared
        // list.
        currentRingtone = parser.fromJson(jsonMyObject, Ringtone.class);

        player = RingtonePlayer.getInstance();

        // Any exception here is logged and the remaining view setup is skipped; the receivers
        // below are still registered.
        try {
            itemCount = ringtones.size();
            setPrevDisabled(currentIndex <= 0);
            // For example, with 10 items and currentIndex 9 the next button is dimmed; with
            // currentIndex 0 the previous button is.
            setNextDisabled(currentIndex >= itemCount - 1);

            findViewById(R.id.icon_play_pre).setOnClickListener(this);
            findViewById(R.id.icon_play_next).setOnClickListener(this);
            playingIcon = findViewById(R.id.icon_playing_status);
            playingIcon.setOnClickListener(playClickListener);

            View backToMainIcon = findViewById(R.id.back_detail);

            backToMainIcon.setOnClickListener(new BackClickListener(this));

            progressBar = findViewById(R.id.progress_bar_waiting);
            progressBar.setVisibility(View.GONE);

            onlineText = findViewById(R.id.text_set_online);
            onlineText.setVisibility(View.GONE);
            nameText = findViewById(R.id.text_name);
            nameText.setText(currentRingtone.getName());
            seekBar = findViewById(R.id.seekBar);
            seekBar.setClickable(false);
            findViewById(R.id.icon_delete).setOnClickListener(this);
            findViewById(R.id.text_delete).setOnClickListener(this);
            updateActionButtons();
            updateFavoriteState();
            // The recycler must have its layout manager before updateRingtoneList attaches the
            // adapter.
            recycler = findViewById(R.id.recycle_ringtone);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            updateRingtoneList();

            settingsLayout = findViewById(R.id.layout_setting_default);
            settingIcon = findViewById(R.id.icon_setting);
            settingIcon.setOnClickListener(this);

            initEqualizer();
            loadNativeAd();
            adContainer = findViewById(R.id.ad_place_detail);
            flipper = findViewById(R.id.viewFlipper);
            // Posted to the flipper, so it runs on the UI thread after this setup returns.
            flipper.post(new LayoutBarRunnable(this));
            flipper.setAutoStart(false);
            Animation inAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            Animation outAnim = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            flipper.setInAnimation(inAnim);
            flipper.setOutAnimation(outAnim);
            RelativeLayout optionsLayout = findViewById(R.id.layout_detail_ringtone);
            bindDetailItems(optionsLayout);
            // Registered under the class's simple name, the same key that finish removes.
            player.addListener(this.getClass().getSimpleName(), playerListener);

            adInterval = Preferences.getInstance().getInt("ad_count", adInterval);
            maybeSaveCounter();
        } catch (Exception e) {
            Logger.logError(e, "Error: ");
        }

        registerTrackedReceiver(new CloseDetailReceiver(), new IntentFilter("CloseDetailActivity"));
        registerTrackedReceiver(new UnlockItemReceiver(), new IntentFilter("UnlockItem"));
        registerTrackedReceiver(new ConfirmSettingReceiver(), new IntentFilter("confirmSettingRingtone"));

        // Starts playback at once by firing the play button's own listener.
        resetPlayback();
        AdManager.getInstance().init();
        setupFakeViews();
    }

    /**
     * Only for online ringtones. When the download counter is past adInterval (for example 11 with
     * the default 10), it sets ratingShown and saves the counter once.
     */
    private void maybeSaveCounter() {
        if (currentRingtone.isOnline()) {
            int count = Logger.getRingtoneCounter();
            if (count > adInterval) {
                ratingShown = true;
                Logger.saveCounterOnce();
            }
        }
    }
    /**
     * Fills the fake alarm and SMS screens with the current time, as "HH:mm" and "EE, dd/MM" in
     * the default locale. All of their clickable views share one listener that ends the preview.
     */
    private void setupFakeViews() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat fullDateFormat = new SimpleDateFormat("EE, dd/MM");
        FakeCallClickListener fakeViewClickListener = new FakeCallClickListener(this);

        setAnimFakeCall(findViewById(R.id.icon_accept_call));
        setAnimFakeAlarm(findViewById(R.id.icon_fake_alarm));

        fakeCallContainer = findViewById(R.id.container_fake_call);
        fakeCallView = findViewById(R.id.fake_call);
        fakeCallView.setOnClickListener(fakeViewClickListener);
        fakeAlarmContainer = findViewById(R.id.container_fake_alarm);
        fakeAlarmContainer.setOnClickListener(fakeViewClickListener);
        fakeSmsContainer = findViewById(R.id.container_fake_sms);
        fakeSmsContainer.setOnClickListener(fakeViewClickListener);

        View fakeViewDecline = findViewById(R.id.icon_decline_call);
        fakeViewDecline.setOnClickListener(fakeViewClickListener);
        View fakeViewAccept = findViewById(R.id.icon_accept_call);
        fakeViewAccept.setOnClickListener(fakeViewClickListener);

        TextView fakeAlarmTxt = findViewById(R.id.txt_time_alarm);
        fakeAlarmTxt.setText(timeFormat.format(Calendar.getInstance().getTime()));
        TextView smsTimeText = findViewById(R.id.txt_time_sms);
        smsTimeText.setText(timeFormat.format(Calendar.getInstance().getTime()));
        TextView smsDayText = findViewById(R.id.txt_time_day_sms);
        smsDayText.setText(fullDateFormat.format(Calendar.getInstance().getTime()));
        TextView smsMessageDayText = findViewById(R.id.txt_msg_fake_sms_time_day);
        smsMessageDayText.setText(fullDateFormat.format(Calendar.getInstance().getTime()));
        TextView smsMessageTimeText = findViewById(R.id.txt_msg_fake_sms_time);
        smsMessageTimeText.setText(timeFormat.format(Calendar.getInstance().getTime()));

    }

    /**
     * Stops every playback, zeroes the seek bar, then replays the play click to start the current
     * ringtone.
     */
    private void resetPlayback() {
        player.stopAll();
        seekBar.setProgress(0);
        playClickListener.onClick(playingIcon);
    }

    /**
     * A local ringtone offers delete, and an online one offers download; the two pairs are never
     * shown together.
     */
    private void updateActionButtons() {
        if (!currentRingtone.isOnline()) {
            findViewById(R.id.icon_set_download).setVisibility(View.GONE);
            findViewById(R.id.text_set_download).setVisibility(View.GONE);
            findViewById(R.id.icon_delete).setVisibility(View.VISIBLE);
            findViewById(R.id.text_delete).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.icon_set_download).setVisibility(View.VISIBLE);
            findViewById(R.id.text_set_download).setVisibility(View.VISIBLE);
            findViewById(R.id.icon_delete).setVisibility(View.GONE);
            findViewById(R.id.text_delete).setVisibility(View.GONE);
        }
    }

    /**
     * awaitingSetResult is cleared first so onResume does not start the same action again. For
     * online ringtones the action's message and a progress indicator stay up until onPostExecute
     * hides them.
     */
    private void startSetRingtone(RingtoneTagTypes.SaveAction type) {
        awaitingSetResult = false;
        if (type == null) {
            return;
        }
        if (currentRingtone.isOnline()) {
            String message = getString(type.getMessageRes());
            onlineText.setText(message);
            onlineText.setVisibility(View.VISIBLE);
            showProgress();
        }
        setRingtone(currentRingtone, type);
        pendingType = null;
    }

    /**
     * DOWNLOAD goes ahead only when requestPermissions(111) returns true; code 111 is also handled
     * in onRequestPermissionsResult. Every other action first opens the confirmation dialog, whose
     * answer comes back through ConfirmSettingReceiver.
     */
    void handleSetAction(RingtoneTagTypes.SaveAction saveAction) {
        if (saveAction == RingtoneTagTypes.SaveAction.DOWNLOAD) {
            if (!requestPermissions(111)) {
                return;
            }
            startSetRingtone(saveAction);
        } else {
            Intent intent = new Intent(getApplicationContext(), DialogConfirmSetting.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on the thread pool. It holds the activity only weakly and returns early from either
     * step if the activity is gone.
     */
    private static class SetRingtoneTask extends AsyncTask<DownloadRequest, Integer, Ringtone> {
        private WeakReference<DetailActivity> activityRef;
        private RingtoneTagTypes.SaveAction action;

        private SetRingtoneTask(DetailActivity context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public Ringtone doInBackground(DownloadRequest... requests) {
            DetailActivity activity = activityRef.get();
            if (activity == null || activity.getApplicationContext() == null) {
                return null;
            }
            DownloadRequest request = requests[0];
            Ringtone ringtone = request.ringtone;
            action = request.action;
            // Results go into the static fields because onPostExecute reads them there rather than
            // from the returned ringtone.
            appliedUri = activity.saveToMediaStore(ringtone, request.action);
            ringtoneSaved = appliedUri != null;
            // Non-numeric ids parse to 0 and skip reporting; for example "42" reports, "abc" does
            // not.
            Integer id = parseId(ringtone.getId());
            if (id > 0) {
                // Only the first task in the process to download a given id reports it and makes
                // the download-URL call.
                boolean added = downloadedIds.addIfAbsent(id);
                if (added) {
                    StatsReporter.getInstance().reportDownload(ringtone, action.getActionName());
                    String url = RequestConfig.getInstance()
                            .newRingtoneFactory()
                            .downloadUrl(ringtone.getId());
                    RingtoneService.fetchRawContent(url, false);
                }
            }
            return ringtone;
        }

        @Override
        public void onPostExecute(Ringtone ringtone) {
            DetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Runs on the UI thread and always clears the waiting state first, whether the save
            // succeeded or not.
            activity.waitingForDownload = false;
            activity.onlineText.setVisibility(View.GONE);
            activity.hideProgress();
            try {
                // A failed save with a known action ends at its error toast.
                if (!ringtoneSaved && action != null) {
                    activity.showMessage(action.getErrorRes());
                    return;
                }
                if (ringtoneSaved) {
                    Preferences store = Preferences.getInstance();
                    Set<String> prefs = store.getStringSetOrEmpty("cached_data_down");
                    // The cached copy is marked offline and indexed one past the current count;
                    // with 3 cached entries it gets index 4.
                    Ringtone mediaCopy = ringtone.clone().online(false).setIndex(prefs.size() + 1);
                    prefs.add(mediaCopy.toString());
                    store.putStringSet("cached_data_down", prefs);
                    Logger.downloadedRingtones = null;
                    activity.ratingShown = false;
                    // Marked offline in place as well, so listeners and the check below treat it
                    // as local from now on.
                    ringtone.online(false);
                    // Both the UpdateListeners and the adapter listeners receive the same
                    // "UpdateDownload" pair.
                    List<ResultCallback<Ringtone>> callbacks = UpdateListeners.getListeners();
                        for (ResultCallback callback: callbacks) {
                            callback.onResult(new KeyValue<>("UpdateDownload", ringtone));
                        }

                    ArrayList<ResultCallback> callbacks2 = RingtoneAdapter.getListeners();
                        for (ResultCallback callback: callbacks2) {
                            callback.onResult(new KeyValue<>("UpdateDownload", ringtone));
                        }

                }
                // After a successful save this applies the new uri. The DOWNLOAD part lets a
                // now-offline ringtone reach applyRingtone's download-success branch.
                if (ringtoneSaved || ((action == RingtoneTagTypes.SaveAction.DOWNLOAD) && !ringtone.isOnline())) {
                    activity.applyRingtone(appliedUri, action, ringtone);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 for null or non-numeric text, for example "12a" gives 0 and "42" gives 42.
     */
    private static Integer parseId(String text) {
        try {
            return Integer.valueOf(text);
        } catch (Exception ignored) {}
        return 0;
    }

    /**
     * Writes the ringtone's file into MediaStore and returns the new row's uri, or null when there
     * is no file or the insert fails. It is called both on the UI thread and from doInBackground.
     */
    private Uri saveToMediaStore(Ringtone ringtone, RingtoneTagTypes.SaveAction saveAction) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        // Each action's flag column is written, and only the column of the requested action is
        // true.
        for (RingtoneTagTypes.SaveAction saveType : RingtoneTagTypes.SaveAction.values()) {
            values.put(saveType.getPrefKey(), saveType.getPrefKey().equals(saveAction.getPrefKey()));
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // A null file is reported as a permission problem, and the method returns before anything
        // is written.
        File file = Logger.getRingtoneFile(this, ringtone, saveAction);
        if (file == null) {
            showMessage(R.string.permission_denied);
            return null;
        }
        ringtone.buildCode();
        ringtone.file(file.getPath());

        try {
            values.put(MediaStore.Audio.Media.ARTIST, "ringtones");
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            // Chooses the internal or external audio table from the file path.
            Uri srcUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Any row already pointing at this path is deleted first, so saving again does not
            // leave a duplicate row.
            getContentResolver().delete(
                    srcUri,
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[]{file.getAbsolutePath()});
            if (srcUri != null) {
                return getContentResolver().insert(srcUri, values);
            }
        } catch (Exception e) {
            Logger.logError(e, "DetailActivity", "Exception");
        }
        return null;
    }

    /**
     * Passing true dims and disables the button; false restores it. The same applies to
     * setPrevDisabled.
     */
    private void setNextDisabled(boolean disabled) {
        if (disabled) {
            findViewById(R.id.icon_play_next).setAlpha(0.5f);
            findViewById(R.id.icon_play_next).setEnabled(false);
        } else {
            findViewById(R.id.icon_play_next).setAlpha(1.0f);
            findViewById(R.id.icon_play_next).setEnabled(true);
        }

    }

    private void setPrevDisabled(boolean disabled) {
        if (disabled) {
            findViewById(R.id.icon_play_pre).setAlpha(0.5f);
            findViewById(R.id.icon_play_pre).setEnabled(false);
        } else {
            findViewById(R.id.icon_play_pre).setAlpha(1.0f);
            findViewById(R.id.icon_play_pre).setEnabled(true);
        }
    }

    /**
     * Shows the animated bars in place of the up-next list while a track plays.
     */
    final void showEqualizer() {
        equalizer.animateBars();
        equalizer.setVisibility(View.VISIBLE);
        recycler.setVisibility(View.GONE);
    }

    /**
     * The system Ringtone is created from appliedUri once and then reused. With play true on a
     * ringtone that is already playing, the else branch stops it. The in-app player is stopped in
     * both cases.
     */
    private void playPreview(boolean play) {
        try {
            if (appliedUri != null && systemRingtone == null) {
                systemRingtone = RingtoneManager.getRingtone(DetailActivity.this, appliedUri);
            }
            if (systemRingtone != null) {
                if (play && !systemRingtone.isPlaying()) {
                    systemRingtone.play();
                } else {
                    systemRingtone.stop();
                }
                RingtonePlayer.getInstance().stopPlayback();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * previousIndex is recorded before the move so loadCurrentRingtone knows the direction.
     */
    private void showPrevious() {
        previousIndex = currentIndex;
        currentIndex -= 1;
        showCurrentRingtone();
    }

    private void showNext() {
        previousIndex = currentIndex;
        currentIndex += 1;
        showCurrentRingtone();
    }

    /**
     * An out-of-range index skips the load and the next-button update, but the list, buttons,
     * favorite icon and ad counter still refresh.
     */
    final void showCurrentRingtone() {
        previewing = false;
        // Returns to the front face before a new ringtone loads, in case the ad face was showing.
        resetFlipper();
        setPrevDisabled(currentIndex <= 0);
        if (currentIndex >= 0 && currentIndex < itemCount) {
            loadCurrentRingtone(previousIndex < currentIndex);
            setNextDisabled(currentIndex >= itemCount - 1);
        }
        updateRingtoneList();
        updateActionButtons();
        updateFavoriteState();
        loadNativeAd();
    }

    /**
     * Child 0 is the front face; frontShown avoids resetting when it is already displayed.
     */
    private void resetFlipper() {
        if (!frontShown) {
            frontShown = true;
            flipper.setDisplayedChild(0);
        }
    }

    /**
     * A "nativeAd" placeholder is skipped in the direction of travel, and currentIndex moves with
     * it; a placeholder at an end of the list goes back to the previous ringtone. Any exception is
     * logged and the rest of the load is skipped.
     */
    private void loadCurrentRingtone(boolean next) {
        try {
            currentRingtone = ringtones.get(currentIndex);
            if (currentRingtone.getId().equalsIgnoreCase("nativeAd")) {
                if (next) {
                    currentIndex++;
                } else {
                    currentIndex--;
                }
                if (currentIndex < 0 || currentIndex >= ringtones.size()) {
                    currentIndex = previousIndex;
                }

                currentRingtone = ringtones.get(currentIndex);
            }
            nameText.setText(currentRingtone.getName());

            // The name is set before playback restarts so it matches the sound.
            resetPlayback();
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * The bars are stopped only if they are animating; the list is shown in either case.
     */
    final void showRingtoneList() {
        if (equalizer.isAnimating()) {
            equalizer.stopBars();
            equalizer.setVisibility(View.GONE);
        }
        recycler.setVisibility(View.VISIBLE);
    }

    void showDownloadPending() {
        showMessage(RingtoneTagTypes.SaveAction.DOWNLOAD.getMessageRes());
    }

    /**
     * Before a new ringtone plays: bars on, list hidden, and the preview window started.
     */
    void prepareToPlay() {
        showEqualizer();
        startPreviewTimer();
    }

    void onStopPlaying() {
        showRingtoneList();
        cancelPreviewTimer();
    }

    /**
     * Shows the ringtone a list row selected, as showCurrentRingtone does, without restarting
     * playback, which the row's click already started.
     */
    void refreshDetails() {
        updateRingtoneList();
        updateActionButtons();
        updateFavoriteState();
        setPrevDisabled(currentIndex <= 0);
        setNextDisabled(currentIndex >= itemCount - 1);
    }

    void resetPlayerState() {
        seekBar.setProgress(0);
        resetFlipper();
    }

    /**
     * The max is kept at least 1, so an unknown duration of 0 still gives a valid bar.
     */
    void updateDuration() {
        seekBar.setMax(Math.max(player.getDurationMs(), 1));
    }

    void resetButtons() {
        updateActionButtons();
    }

    void enablePlay() {
        playingIcon.setEnabled(true);
    }

    void showPlayButton() {
        playingIcon.setVisibility(View.VISIBLE);
    }

    void showPauseIcon() {
        playingIcon.setImageResource(R.drawable.icon_playing_big);
    }

    void startProgress() {
        showProgress();
    }

    void showMessage(int textRes) {
        showToast(textRes, Toast.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open fake panel. Otherwise, the first back shows an interstitial
        // when the network and settings allow it, and a later back leaves.
        if (fakeCallShowing) {
            handleFakeCallClick();
        } else {
            if (!interstitialShown && NetworkUtil.isNetworkAvailable(this) && Preferences.getInstance().isSupportInter()) {
                showInterstitial();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_delete:
            case R.id.text_delete:
                confirmDelete();
                break;
            case R.id.icon_play_pre:
                showPrevious();
                break;
            case R.id.icon_play_next:
                showNext();
                break;
            case R.id.icon_setting:
                // Each tap flips the stored state, and the panel follows it.
                settingsOpen = !settingsOpen;
                toggleSettingPanel(settingsOpen);
                break;
            default:
                break;
        }
    }

    /**
     * Opening sets the panel visible at once. Closing only starts the slide-down with a listener
     * attached and does not change visibility here.
     */
    private void toggleSettingPanel(boolean open) {
        if (open) {
            settingsLayout.setVisibility(View.VISIBLE);
            settingIcon.setImageResource(R.drawable.icon_setting_active);
            settingsLayout.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_layout_setting_default));
        } else {
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_layout_setting_default);
            slideDown.setAnimationListener(new ImageAnimationListener(this));
            settingsLayout.startAnimation(slideDown);
        }
    }

    /**
     * Acts on the "SendFrom" extra. A "MainApplication" sender closes the screen only after the
     * interstitial was shown. The startup and contact permission dialogs either request
     * permissions or toast a rejection. Approval from the success dialog starts the fake preview.
     * The success dialog without approval and the feedback dialog both fall through to
     * showInterstitial, and every other sender is ignored.
     */
    private class CloseDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sender = intent.getStringExtra("SendFrom");
            if (sender != null && sender.equalsIgnoreCase("MainApplication")) {
                if (interstitialShown) {
                    if (closeOnDownload) {
                        closeAndShowDownloaded();
                    }
                    finish();
                }
            } else {
                if (sender != null && sender.equalsIgnoreCase("Dialog")) {
                    boolean isApproved = intent.getBooleanExtra("isApproved", false);
                    if (isApproved) {
                        requestStartupPermissions();
                        return;
                    }
                    showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                    return;
                } else if (DialogContactPermissionConfirm.class.getSimpleName().equalsIgnoreCase(sender)) {
                    // Proceeds only if approved and the pending action is still the contact
                    // ringtone.
                    if (!intent.getBooleanExtra("isApproved", false) || pendingType != RingtoneTagTypes.SaveAction.CONTACT_RINGTONE) {
                        showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                        return;
                    }
                    requestPermissions(contactsRequestCode);
                    return;
                } else if (DialogSettingRingtoneSuccess.class.getSimpleName().equals(sender)) {
                    boolean isApproved = intent.getBooleanExtra("isApproved", false);
                    if (isApproved) {
                        AnalyticsTracker.getInstance().logEvent("TryNewRingtone", 1);
                        showFakeCallPanel();
                        playPreview(true);
                        return;
                    }
                } else if (!DialogSettingRingtoneFeedback.class.getSimpleName().equals(sender)) {
                    return;
                }

                showInterstitial();
            }
        }
    }

    /**
     * A missing extra counts as approval, since the default is true.
     */
    private class ConfirmSettingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isApproved = intent.getBooleanExtra("isApproved", true);
            if (isApproved && pendingType != null) {
                requestSetRingtone(pendingType);
            }
        }
    }

    /**
     * Handles the question dialog and the download-success dialog. A correct answer runs the
     * pending action, a wrong one only toasts, and a declined question clears awaitingSetResult.
     */
    private class UnlockItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String source = intent.getStringExtra("SendFrom");
            boolean isApproved = intent.getBooleanExtra("isApproved", false);
            if (DialogRingtoneQuestion.class.getSimpleName().equals(source)) {
                boolean isCorrect = intent.getBooleanExtra("isCorrect", false);
                if (isApproved) {
                    if (isCorrect && pendingType != null) {
                        handleSetAction(pendingType);
                    } else {
                        showMessage(R.string.answer_incorrect);
                    }
                } else {
                    awaitingSetResult = false;
                }
            } else if (DialogDownloadSuccess.class.getSimpleName().equals(source)) {
                boolean dontAskAgain = intent.getBooleanExtra("dontShowAgain", false);
                if (dontAskAgain) {
                    Preferences.getInstance().disableRepeatAskViewDownloaded();
                }
                // Approval only marks the screen to close; the close happens when
                // CloseDetailReceiver hears from "MainApplication" after the interstitial.
                if (isApproved) {
                    closeOnDownload = true;
                }
                showInterstitial();
            }
        }
    }

    /**
     * Asks for the same code-111 permission as downloads before showing the yes/no dialog.
     */
    private void confirmDelete() {
        if (!requestPermissions(111)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirm_delete);
        builder.setPositiveButton(android.R.string.yes, new DeleteRingtoneListener(this))
                .setNegativeButton(android.R.string.no, new NoopClickListener(this));
        builder.create();
        builder.show();
    }

    /**
     * Stops the system preview, hides every fake panel, then opens the feedback dialog with the
     * applied action. "1000000" is sent as the id when there is no current ringtone.
     */
    final void handleFakeCallClick() {
        playPreview(false);
        fakeCallShowing = false;
        fakeCallContainer.setVisibility(View.GONE);
        fakeCallView.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);

        try {
            Intent intent = new Intent(DetailActivity.this, DialogSettingRingtoneFeedback.class);
            intent.putExtra("confirm_setting_success", appliedType.getActionName());
            intent.putExtra("ringtoneId", currentRingtone != null ? currentRingtone.getId() : "1000000");
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the task keeps onPostExecute from running against a destroyed activity, and
        // the preview countdown from ticking on its views.
        if (setTask != null) {
            setTask.cancel(true);
            setTask = null;
        }
        if (previewTimer != null) {
            previewTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * All panels are hidden first, then one is shown: alarm for ALARM, SMS for NOTIFICATION, and
     * the call view for any other action.
     */
    private void showFakeCallPanel() {
        fakeCallShowing = true;
        View visibleView = fakeCallView;
        fakeCallContainer.setVisibility(View.VISIBLE);
        fakeCallView.setVisibility(View.GONE);
        fakeAlarmContainer.setVisibility(View.GONE);
        fakeSmsContainer.setVisibility(View.GONE);
        if (appliedType == RingtoneTagTypes.SaveAction.ALARM) {
            visibleView = fakeAlarmContainer;
        } else if (appliedType == RingtoneTagTypes.SaveAction.NOTIFICATION) {
            visibleView = fakeSmsContainer;
        }
        visibleView.setVisibility(View.VISIBLE);
    }

    /**
     * At most one interstitial per activity instance; the flag stays set even if no ad was ready.
     */
    private void showInterstitial() {
        if (!interstitialShown) {
            interstitialShown = true;
            AdManager.getInstance().showAdIfReady();
        }
    }

    private void closeAndShowDownloaded() {
        // The application context is taken before finish so the broadcast can still be sent
        // afterwards.
        final Context context = getApplicationContext();
        closeOnDownload = false;
        finish();
        Intent intent = new Intent("ShowDownloaded");
        context.sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player.isActive()) {
            player.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result counts as granted here, but ensureContactPermissions is checked again
        // before picking.
        if (requestCode == contactsRequestCode) {
            if ((grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    && !contactPicking && pendingType != null && ensureContactPermissions(false)) {
                pickContact();
                return;
            }
            showToast(R.string.permission_reject, Toast.LENGTH_LONG);
            return;
        }
        // With code 111 on M and later, a grant with a pending non-download action still needs
        // write-settings access; without it nothing happens here and onResume can retry. A refused
        // DOWNLOAD gets no toast.
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingType == null) {
                    showToast(R.string.permission_reject, Toast.LENGTH_LONG);
                    return;
                }
                if (pendingType != RingtoneTagTypes.SaveAction.DOWNLOAD && !Settings.System.canWrite(this)) {
                    return;
                }
                startSetRingtone(pendingType);
            } else if (pendingType != RingtoneTagTypes.SaveAction.DOWNLOAD) {
                showToast(R.string.permission_reject, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Retries the pending action on return once writing settings is allowed, unless the
        // question dialog is open. A contact ringtone reopens the picker, and any other action
        // starts when the startup permissions are held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !questionPending
                && awaitingSetResult
                && pendingType != null
                && Settings.System.canWrite(this)) {
            if (pendingType == RingtoneTagTypes.SaveAction.CONTACT_RINGTONE) {
                if (!contactPicking && checkContactPermissions(false, false)) {
                    pickContact();
                }
            } else if (hasStartupPermissions(getApplicationContext())) {
                startSetRingtone(pendingType);
            }
        }
        // The inline play count is reset on every resume.
        Logger.resetInlinePlayCount();
    }

    /**
     * Pairs a ringtone with its action as the single parameter of SetRingtoneTask.
     */
    private class DownloadRequest {
        private Ringtone ringtone;
        private RingtoneTagTypes.SaveAction action;

        private DownloadRequest(Ringtone ringtone, RingtoneTagTypes.SaveAction saveAction) {
            this.ringtone = ringtone;
            this.action = saveAction;
        }
    }

    private void initEqualizer() {
        equalizer = findViewById(R.id.equalizer);
        equalizer.setBarWidth(barWidth);
    }

    /**
     * Runs for 50 s and ticks every 2 s. Once more than 5 s have passed it may flip to the ad. It
     * stops early in the last 6 s of a track over 20 s; for example, a 30000 ms track at 24500 ms
     * has 5500 ms left, so the flip is undone and the timer cancelled.
     */
    private class PlayCountdown extends CountDownTimer {

        private PlayCountdown() {
            super(50000, 2000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            RingtonePlayer player = RingtonePlayer.getInstance();
            long passed = 50000 - millisUntilFinished;
            boolean showAd = passed > 5000 && shouldShowNativeAd();
            if (showAd) {
                startPreviewFlip();
            }
            if (player.isPlaying()
                    && player.getDurationMs() > 20000
                    && player.getDurationMs() - player.getCurrentPosition() <= 6000) {
                cancelPreviewTimer();
                cancel();
            }
        }

        @Override
        public void onFinish() {
            cancelPreviewTimer();
        }
    }

    @Override
    public void finish() {
        // Cancelled here as well as in onDestroy, so a download finishing after finish does not
        // touch the views.
        if (setTask != null) {
            setTask.cancel(true);
            setTask = null;
        }
        RingtonePlayer.getInstance()
                .stopAll();
        player.removeListener(DetailActivity.class.getSimpleName());
        super.finish();
    }

    /**
     * Flips back only if the ad face is showing, then stops the countdown; calling it twice does
     * no harm.
     */
    private void cancelPreviewTimer() {
        if (previewing) {
            frontShown = true;
            flipper.showPrevious();
        }
        previewing = false;
        if (previewTimer != null) {
            previewTimer.cancel();
        }
    }

    /**
     * Flips to the ad face once, and repeated ticks do nothing while it is showing.
     */
    private void startPreviewFlip() {
        if (!previewing) {
            frontShown = false;
            flipper.showNext();
            previewing = true;
        }
    }

    /**
     * The favorite state is toggled and the icon and toast follow the returned value. Both
     * listener lists receive "UpdateFavorite" so other screens can refresh.
     */
    final void toggleFavorite() {
        ImageView iconView = findViewById(R.id.icon_favorite);
        boolean updated = Logger.toggleFavorite(getApplicationContext(), currentRingtone);
        if (updated) {
            showMessage(RingtoneTagTypes.SaveAction.FAVORITE.getSuccessRes());
            iconView.setImageResource(R.drawable.icon_favorite_active);
        } else {
            iconView.setImageResource(R.drawable.img_favorite);
            showMessage(RingtoneTagTypes.SaveAction.FAVORITE.getErrorRes());
        }
        ArrayList<ResultCallback> callbacks = RingtoneAdapter.getListeners();
            for (ResultCallback  callback : callbacks) {
                callback.onResult(new KeyValue<>("UpdateFavorite", currentRingtone));
            }

        List<ResultCallback<Ringtone>> callbacks1 = UpdateListeners.getListeners();
        for (ResultCallback  callback : callbacks1) {
            callback.onResult(new KeyValue<>("UpdateFavorite", currentRingtone));
        }

    }

    /**
     * One timer is reused; cancelling before start makes each call restart the full 50 s window.
     */
    final void startPreviewTimer() {
        if (previewTimer == null) {
            previewTimer = new PlayCountdown();
        }
        previewTimer.cancel();
        previewTimer.start();
    }

    /**
     * questionPending holds back onResume's retry until requestSetRingtone clears it.
     */
    final void openQuestion() {
        questionPending = true;
        Intent intent = new Intent(DetailActivity.this, DialogRingtoneQuestion.class);
        startActivity(intent);
    }

    /**
     * contactUri is cleared so an earlier pick is not reused, and contactPicking blocks a second
     * picker until requestSetRingtone resets it.
     */
    private void pickContact() {
        try {
            contactPicking = true;
            contactUri = null;
            Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactIntent, 103);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Marks a set as pending before anything else. When checkWriteSettings returns true the set
     * does not start here, and onResume starts it once Settings.System.canWrite allows.
     */
    private void requestSetRingtone(RingtoneTagTypes.SaveAction saveAction) {
        awaitingSetResult = true;
        questionPending = false;
        if (pendingType == RingtoneTagTypes.SaveAction.CONTACT_RINGTONE) {
            contactPicking = false;
            if (ensureContactPermissions(true)) {
                pickContact();
            }
        } else if (!checkWriteSettings()) {
            startSetRingtone(saveAction);
        }
    }
}
