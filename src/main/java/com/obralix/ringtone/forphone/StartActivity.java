/*
 * Start screen that builds the drawer menu, tab shortcuts and broadcast receivers, records open
 * times, and drives the exit and ringtone-reset flows. A reset passes through shared flags. The
 * reset menu item sets waitingForResetConfirm and opens the confirm dialog, and
 * CloseDetailReceiver handles the reply by requesting permissions. waitingForWritePermission then
 * lets onResume or onRequestPermissionsResult retry resetRingtones once writing is allowed.
 * saveDefaultRingtoneUris must run before persistOpenDate, since both act only while FirstOpenTime
 * is unset. The static rateDialogEnabled lets back start the exit flow once, until finish,
 * onDestroy or a CLOSE_WAIT broadcast re-enables it.
 */
package com.obralix.ringtone.forphone;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obralix.ringtone.forphone.model.App;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StartActivity extends BannerAdActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it is shared by every instance and outlives this one; while it is false an exit
     * flow is under way and back does nothing.
     */
    private static boolean rateDialogEnabled = true;
    /**
     * Starts empty so setupContent takes the value from the launching intent's onSearchKey extra.
     */
    private String searchKey = "";
    boolean updateDialogShown;
    boolean isLoadingApps = false;
    /**
     * Held so onDestroy can cancel a running load.
     */
    LoadAppsTask loadAppsTask = null;
    private MoreAppAdapter moreAppAdapter;
    private GridView moreAppGrid;
    private CountDownTimer startupTimer;
    /**
     * True only between choosing the reset menu item and CloseDetailReceiver handling the dialog's
     * reply; CloseDetailActivity broadcasts at other times are ignored.
     */
    private boolean waitingForResetConfirm;
    /**
     * True while a reset waits for write-settings permission; onResume and
     * onRequestPermissionsResult use it to retry or abandon the reset.
     */
    private boolean waitingForWritePermission;
    /**
     * Result of the startup network check; while it is false, onResume checks again without a
     * prompt.
     */
    private boolean networkAvailable;
    /**
     * Registered in setupContent for the UpdateMoreAppMSG action.
     */
    BroadcastReceiver updateReceiver = new NetworkReceiver(this);

    /**
     * Called from persistOpenDate, so it starts on each launch where that method reaches its last
     * step.
     */
    private void startVersionCheckTimer() {
        new VersionCheckTimer(this, 5000L, 5000L).start();
    }

    private void openRequestRingtone() {
        Intent intent = new Intent(getApplicationContext(), RequestRingtoneActivity.class);
        startActivity(intent);
    }

    /**
     * On first open only, captures the device's current ringtone, notification and alarm defaults
     * so resetRingtones can restore them later; any failure is logged and the remaining types are
     * skipped.
     */
    private void saveDefaultRingtoneUris() {
        try {
            Preferences storeInstance = Preferences.getInstance();
            if (storeInstance.getLong("FirstOpenTime", 0L) <= 0L) {

                // A null URI leaves its key unwritten, and reset then falls back to the
                // Settings.System default URI.
                Uri defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE);
                if (defUri != null) {
                    storeInstance.put("defaultRingtoneURI", defUri.toString());
                }

                defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION);
                if (defUri != null) {
                    storeInstance.put("defaultNotificationURI", defUri.toString());
                }

                defUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM);
                if (defUri != null) {
                    storeInstance.put("defaultAlarmURI", defUri.toString());
                }
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * FirstOpenTime is written once and LastOpenTime on every start. The formatted date is
     * compared with TODAY, so the Logger counter resets at most once per formatted day. An
     * exception at any step skips the remaining steps, including the version-check timer.
     */
    private void persistOpenDate() {
        try {
            Preferences settingsStore = Preferences.getInstance();
            if (settingsStore.getLong("FirstOpenTime", 0L) <= 0L) {
                settingsStore.put("FirstOpenTime", System.currentTimeMillis());
            }
            settingsStore.put("LastOpenTime", System.currentTimeMillis());
            Calendar curCalendar = Calendar.getInstance();
            String todayStr = Logger.dateFormat.format(curCalendar.getTime());
            String storeToday = settingsStore.getStringOrEmpty("TODAY");
            if (!todayStr.equals(storeToday)) {
                settingsStore.put("TODAY", todayStr);
                Logger.resetCounter();
            }
            startVersionCheckTimer();
        } catch (Exception ex) {
            Logger.logError(ex, "persistOpenDate error");
        }
    }

    /**
     * Takes one of two paths. While FirstOpen is still true (its default) or dontshowagain is set,
     * it shows the loading spinner and calls k.a.a.c_2 with the configured api object; otherwise
     * it opens DialogExitActivity. finish sets FirstOpen to false, so the activity path applies
     * from the second launch on, unless the vote menu item has set dontshowagain.
     */
    private void showExitDialog() {
        Preferences preferencesHelper = Preferences.getInstance();
        k.a.a.a.b_2 api = k.a.a.a.b_2.e();

        LabeledItem listKeyInfo = RequestConfig.getInstance().newListKeyRequest();
        LabeledItem singleKeyInfo = RequestConfig.getInstance().newRequest("%s");

        api.a(this);
        api.a(listKeyInfo.getLabel());
        api.b(singleKeyInfo.getLabel());
        api.a(preferencesHelper.getPreferences());
        api.c(RequestConfig.getInstance().getDefaultStorage());

        if (preferencesHelper.getBooleanOrDefault("FirstOpen",true) || preferencesHelper.getBooleanOrDefault("dontshowagain",false)) {
            // The spinner stays until a CLOSE_WAIT broadcast passes through this activity's
            // sendBroadcast or LoadAppsTask delivers its result.
            findViewById(R.id.progress_loading_home).setVisibility(View.VISIBLE);
            k.a.a.c_2.a(api).b();
        }
        else{
            Intent changeIntent = new Intent(this, DialogExitActivity.class);
            startActivity(changeIntent);
        }
    }

    /**
     * Posts the toast to the UI thread, so receivers and permission callbacks can call this from
     * any thread.
     */
    private void showMessage(int textResId, int duration) {
        runOnUiThread(new StartActivityToastRunnable(this, textResId, duration));
    }

    /**
     * Creates the grid adapter on the first call and reuses it afterwards, replacing its list and
     * refreshing it; moreAppGrid must already be set by setupContent, and failures are logged.
     */
    private void showMoreApps(List<App> apps) {
        try {
            List<App> subApps = Logger.pickRandom(apps);
            if (moreAppAdapter == null) {
                moreAppAdapter = new MoreAppAdapter(this, subApps);
                moreAppGrid.setAdapter(moreAppAdapter);
            } else {
                moreAppAdapter.setApps(subApps);
                moreAppAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            Logger.logError(ex);
        }
    }

    /**
     * Takes Preferences key names. Any key other than the notification or alarm key is treated
     * as the ringtone. A SecurityException stops the loop and shows permission denied. Other
     * failures skip only that entry, and success is still shown.
     */
    private void resetRingtones(String... whichRingtones) {
        // Set before the check: when checkWriteSettings returns true the reset stays pending, and
        // onResume or onRequestPermissionsResult calls this method again.
        waitingForWritePermission = true;
        if (checkWriteSettings()) {
            return;
        }
        waitingForWritePermission = false;
        int msgId = R.string.reset_ringtone_success;
        for (String ringtoneUriString : whichRingtones) {
            try {
                int type = RingtoneManager.TYPE_RINGTONE;
                Uri defaultUri = Settings.System.DEFAULT_RINGTONE_URI;
                if (ringtoneUriString.equals("defaultNotificationURI")) {
                    type = RingtoneManager.TYPE_NOTIFICATION;
                    defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
                } else if (ringtoneUriString.equals("defaultAlarmURI")) {
                    type = RingtoneManager.TYPE_ALARM;
                    defaultUri = Settings.System.DEFAULT_ALARM_ALERT_URI;
                }
                Preferences settingStore = Preferences.getInstance();
                // A stored URI wins over the platform default; for example, with defaultAlarmURI
                // missing or empty, the alarm is set to Settings.System.DEFAULT_ALARM_ALERT_URI.
                String uriVal = settingStore.getString(ringtoneUriString, "");
                if (!TextUtils.isEmpty(uriVal)) {
                    defaultUri = Uri.parse(uriVal);
                }
                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, defaultUri);
                // Logged once for each type that was set, so a full reset logs up to three events.
                AnalyticsTracker.getInstance().logEvent("ResetRingtone", 1);
            } catch (Exception ex) {
                Logger.logError(ex);
                if (ex instanceof SecurityException) {
                    msgId = R.string.permission_denied;
                    break;
                }
            }
        }
        // One toast for the whole call, shown after the loop.
        showMessage(msgId, Toast.LENGTH_LONG);
    }

    private void sendEmailRequest(MenuItem item) {
        try {
            String countryCode = Preferences.getInstance().getCountry();
            // With country code US the subject becomes [US] Send request via email.
            String subject = TextUtils.isEmpty(countryCode) ? "Send request via email" : "[" + countryCode + "] Send request via email";
            // The menu title, trimmed and with every Email: removed, becomes the only recipient.
            String recipient = item.getTitle().toString().trim().replace("Email:", "");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello, ");
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Exception ex) {
            // Any failure in the block, including no activity to handle the chooser, shows this
            // toast.
            Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    void openSearch(String searchKey) {
        Intent intent = new Intent(this, SearchActivity.class);

        // The key travels in the onSearchKey extra, the same name setupContent reads from its own
        // intent; the bundle supplies custom enter and exit animations.
        intent.putExtra("onSearchKey", searchKey);
        Bundle args = ActivityOptions.makeCustomAnimation(this, R.anim.show_search, R.anim.hide_search).toBundle();
        startActivity(intent, args);
    }

    public static void setRateDialogEnabled(boolean enabled) {
        rateDialogEnabled = enabled;
    }

    /**
     * Starts from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
     * required.
     */
    void openMainWithFragment(String fragment) {
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("fragmentId", fragment);
        getApplicationContext().startActivity(mainIntent);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_start);
        MainApplication app = getMainApplication();
        // Set true here and back to false in onDestroy.
        app.setRefreshForced(true);
        Toolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        if (navigationView != null) {
            navigationView.setNavigationItemSelectedListener(this);
            navigationView.setItemIconTintList(null);
        }

        AdManager.create(getApplicationContext());
        // Ad SDK setup failures are swallowed so the rest of the screen still starts.
        try {
            IronSource.init(this, getString(R.string.ironsrc_app_id), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.BANNER);
            IntegrationHelper.validateIntegration(this);
        } catch (Exception ex) {
        }
        // Must precede persistOpenDate, which sets FirstOpenTime and would otherwise stop the
        // default URIs from ever being saved.
        saveDefaultRingtoneUris();

        persistOpenDate();
        // A launch carrying onSearchKey goes straight to search on top of this screen and is
        // logged as OpenFromNotify.
        if (TextUtils.isEmpty(searchKey)) {
            searchKey = getIntent().getStringExtra("onSearchKey");
        }
        if (!TextUtils.isEmpty(searchKey)) {
            openSearch(searchKey);
            AnalyticsTracker.getInstance().logEvent("OpenFromNotify", 1);
        }

        // Each id in TabNameMap gets its name as the view tag and shares one click listener, which
        // can tell the tabs apart by tag; each id must exist in this layout, because the view is
        // used without a null check.
        TagClickListener tagClickListener = new TagClickListener(this);
        Map<Integer, String> map = new TabNameMap(this);
        Set<Integer> idSet = map.keySet();
        for (Integer tabId : idSet) {
            View tab = findViewById(tabId);
            tab.setTag(map.get(tabId));
            tab.setOnClickListener(tagClickListener);
        }
        moreAppGrid = findViewById(R.id.listMoreApp);
        // Registered through registerTrackedReceiver for the actions UpdateMoreAppMSG,
        // confirmResetRingtone and CloseDetailActivity.
        registerTrackedReceiver(updateReceiver, new IntentFilter("UpdateMoreAppMSG"));
        registerTrackedReceiver(new ConfirmResetReceiver(), new IntentFilter("confirmResetRingtone"));
        registerTrackedReceiver(new CloseDetailReceiver(), new IntentFilter("CloseDetailActivity"));
        // Called only for its effect; the returned instance is not kept.
        RingtonePlayer.getInstance();

        // Kept so onDestroy can cancel it.
        startupTimer = new StartTimer(this, 2000L, 1000L).start();

        // Checked once with a prompt here; onResume checks again without one while this is false.
        networkAvailable = NetworkUtil.isNetworkAvailableOrPrompt(getApplicationContext(), true);
        new NotifyTimer(this, 20000L, 20000L).start();
        AnalyticsTracker.getInstance().logEvent(Logger.appId, 1);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Every branch falls through to closing the drawer, and returning false leaves the chosen
        // item unselected in the navigation view.
        int id = menuItem.getItemId();
        if (id == R.id.privacy_policy) {
            String url = "https://policy.example/home";
            k.a.a.c_2.a(this, url);
        }
        else if (id == R.id.vote_app) {
            // Setting dontshowagain makes later back presses take the first branch in
            // showExitDialog.
            Preferences.getInstance().put("dontshowagain", true);
            AnalyticsTracker.getInstance().logEvent("Give5Stars", 1);
            String pkgName = getPackageName();
            k.a.a.c_2.a(this, pkgName);
        } else if (id == R.id.my_download) {
            AnalyticsTracker.getInstance().logEvent("MyDownload", 1);
            openDownloadScreen();
        } else if (id == R.id.my_favorite) {
            AnalyticsTracker.getInstance().logEvent("MyFavorite", 1);
            openFavoriteScreen();
        } else if (id == R.id.request_ringtone) {
            AnalyticsTracker.getInstance().logEvent("RequestNewRingtone", 1);
            openRequestRingtone();
        } else if (id == R.id.share_app) {
            AnalyticsTracker.getInstance().logEvent("ShareApplication", 1);
            Logger.shareApp(this);
        } else if (id == R.id.reset_ringtone) {
            // Set before opening the dialog so CloseDetailReceiver acts on its reply.
            waitingForResetConfirm = true;
            Intent resetIntent = new Intent(this, DialogConfirmResetRingtone.class);
            startActivity(resetIntent);
        } else if (id == R.id.contact_email) {
            sendEmailRequest(menuItem);
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * The package name comes from remote config and is cached in Preferences when non-empty; an
     * empty value falls back to the last cached one. Each button gets its listener only when it
     * exists in the layout, and the dialog is cancelable, so back dismisses it.
     */
    public void showUpdateDialog(boolean showCancel) {
        try {
            String pkgName = FirebaseRemoteConfig.getInstance().getString("update_pkg_name_key");
            if (!TextUtils.isEmpty(pkgName)) {
                Preferences.getInstance().put("update_pkg_name_key", pkgName);
            } else {
                pkgName = Preferences.getInstance().getStringOrEmpty("update_pkg_name_key");
            }

            final Dialog dialog = new Dialog(StartActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.warning_dialog_layout);
            if (dialog.findViewById(R.id.btn_yes) != null) {
                dialog.findViewById(R.id.btn_yes).setOnClickListener(new RateClickListener(this,dialog,pkgName));
            }
            if ((dialog.findViewById(R.id.btn_no)) != null) {
                dialog.findViewById(R.id.btn_no).setOnClickListener(new DismissClickListener(this,dialog));
            }
            if(showCancel){
                dialog.findViewById(R.id.btn_no).setVisibility(View.GONE);
            }
            dialog.show();
        } catch (Exception ex) {
            Logger.logError(ex);
        }

    }

    /**
     * Cleans up before closing: it re-enables the exit flow, marks FirstOpen false for the next
     * launch, clears caches and releases the player. A supportOpenWeb value whose trimmed text
     * starts with http or com. is opened. Any exception is printed, and super.finish still runs.
     */
    @Override
    public void finish() {
        try {
            rateDialogEnabled = true;
            Preferences.getInstance().put("FirstOpen", false);
            NetworkUtils.clearCache();
            Logger.resetCache();
            RingtonePlayer.getInstance().release();
            String url = Preferences.getInstance().getStringOrEmpty("supportOpenWeb");
            if (url != null && (url.trim().startsWith("http") || url.trim().startsWith("com."))) {
                k.a.a.c_2.a(this, url);
            }
            OriginStorageManager.getInstance().shutdown();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.finish(); // finish this activity
    }

    /**
     * super is never called, so back does not close this screen directly. It closes an open
     * drawer; otherwise it starts the exit flow once, and does nothing while rateDialogEnabled is
     * false.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (rateDialogEnabled) {
            rateDialogEnabled = false;
            showExitDialog();
        }
    }

    /**
     * Re-enables the exit flow, cancels and drops the app-list task and the startup timer, and
     * undoes setRefreshForced. OriginStorageManager is shut down both here and in finish, so it
     * can be shut down twice.
     */
    @Override
    public void onDestroy() {
        rateDialogEnabled = true;
        if (this.loadAppsTask != null) {
            this.loadAppsTask.cancel(true);
            this.loadAppsTask = null;
        }
        if (this.startupTimer != null) {
            this.startupTimer.cancel();
            this.startupTimer = null;
        }
        Logger.saveCounterOnce();
        MainApplication app = getMainApplication();
        app.setRefreshForced(false);
        OriginStorageManager.getInstance().shutdown();
        AdManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 111 is this screen's request code. An empty result array or a granted first result
        // retries the reset, but only while a reset is pending and WRITE_SETTINGS is held. Every
        // other path shows permission denied.
        if (requestCode == 111 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length <= 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (waitingForWritePermission && Settings.System.canWrite(this)) {
                    resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
                    return;
                }
                // Cleared so a later onResume does not retry the reset.
                waitingForWritePermission = false;
            }
            showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only while the startup check has failed. Example: offline, noInternetPromptCount 0
        // and two downloads opens the download screen and sets the count to 1; later offline
        // resumes then need the network back before it opens again. Once the network is available,
        // this block stops running.
        if (!networkAvailable) {
            networkAvailable = NetworkUtil.isNetworkAvailableOrPrompt(getApplicationContext(), false);
            if (networkAvailable || NetworkUtil.noInternetPromptCount < 1) {
                if (Logger.getDownloadedRingtones().size() > 0) {
                    openDownloadScreen();
                    NetworkUtil.noInternetPromptCount = 1;
                }
            }
        }
        // Runs on return from the system settings screen while a reset is still pending. Coming
        // back without the permission ends the pending reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && waitingForWritePermission) {
            if (!hasStartupPermissions(getApplicationContext()) || !Settings.System.canWrite(this)) {
                waitingForWritePermission = false;
                showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
                return;
            }
            resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent);
        // Sees only broadcasts sent through this activity. CLOSE_WAIT, in any letter case, hides
        // the loading spinner and re-enables the exit flow only when the showRater extra is true.
        if (intent.getAction().equalsIgnoreCase("CLOSE_WAIT")) {
            findViewById(R.id.progress_loading_home).setVisibility(View.GONE);
            rateDialogEnabled = intent.getBooleanExtra("showRater", false);
        }

    }


    @Override
    public MainApplication getMainApplication() {
        // Falls back to MainApplication.getInstance when getApplication returns null.
        MainApplication mainApplication = (MainApplication) getApplication();
        if (mainApplication == null) {
            return MainApplication.getInstance();
        }
        return mainApplication;
    }

    /**
     * Static with a WeakReference so a running load does not keep a destroyed activity alive;
     * doInBackground runs off the main thread and ignores its arguments, while onPostExecute runs
     * on the main thread.
     */
    static class LoadAppsTask extends AsyncTask<String, Integer, List<App>> {
        private WeakReference<StartActivity> activityRef;

        LoadAppsTask(StartActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }


        @Override
        protected List<App> doInBackground(String... args) {
            return RingtoneService.getMoreApps();
        }


        @Override
        protected void onPostExecute(List<App> appList) {
            super.onPostExecute(appList);
            StartActivity activity = this.activityRef.get();
            // Skips all UI work when the activity is gone.
            if (activity == null || activity.getApplicationContext() == null) {
                return;
            }
            View progress = activity.findViewById(R.id.progress_loading_home);
            progress.setVisibility(View.GONE);
            // A null or empty list only clears isLoadingApps; the grid keeps its previous apps.
            if (appList == null || appList.size() <= 0) {
                activity.isLoadingApps = false;
            } else {
                activity.showMoreApps(appList);
            }
        }
    }

    /**
     * Acts only while a reset confirmation is pending and SendFrom equals Dialog, ignoring case;
     * clearing the flag first makes repeated broadcasts do nothing. Approval leads to the
     * permission request, refusal to the denied toast.
     */
    private class CloseDetailReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String valueFrom = intent.getStringExtra("SendFrom");
            if (waitingForResetConfirm && "Dialog".equalsIgnoreCase(valueFrom)) {
                waitingForResetConfirm = false;
                if (intent.getBooleanExtra("isApproved", false)) {
                    requestStartupPermissions();
                } else {
                    showMessage(R.string.permission_denied, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * On approval, resets all three defaults right away, without checking waitingForResetConfirm.
     */
    private class ConfirmResetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getBooleanExtra("isApproved", false)) {
                resetRingtones("defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI");
            }
        }
    }
}
