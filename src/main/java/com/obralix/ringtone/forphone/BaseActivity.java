/*
 * Base for the app's screens. onCreate locks portrait, lets the subclass build its content,
 * fetches remote config and registers a receiver that flags a "ShowDownloaded" broadcast. onResume
 * acts on that flag by opening MainActivity on the download screen. Receivers registered through
 * registerTrackedReceiver are kept in a set and unregistered together in onDestroy. From API 23
 * the permission helpers check runtime permissions and the write-settings grant, then open a
 * confirmation dialog or a system request when something is missing. Pause and resume are passed
 * on to the shared OriginStorageManager.
 */
package com.obralix.ringtone.forphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * hasStartupPermissions checks these and requestPermissions asks for them with code 111;
     * hasPermissions skips MODIFY_AUDIO_SETTINGS when it is denied.
     */
    protected static final String[] startupPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECEIVE_BOOT_COMPLETED"};
    /**
     * Besides contacts, this set includes both storage permissions, so contact checks also fail
     * when storage access is missing.
     */
    protected final String[] contactPermissions = {"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    protected final int contactsRequestCode = 102;
    protected final int permissionRequestCode = 103;
    protected ProgressBar progressBar;
    /**
     * A HashSet, so registering the same receiver twice stores it once; onDestroy empties it.
     */
    private Set<BroadcastReceiver> registeredReceivers = new HashSet<>();
    /**
     * Set by ShowDownloadedReceiver and consumed in onResume, so a broadcast that arrives while
     * the screen is paused still opens the download screen once the screen returns.
     */
    private boolean showDownloadedPending;

    private class ShowDownloadedReceiver extends BroadcastReceiver {
        private ShowDownloadedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the event; the navigation itself waits for onResume.
            BaseActivity.this.showDownloadedPending = true;
        }
    }

    protected void openDownloadScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The activity is started from the application context, not an Activity, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // openFavoriteScreen differs from this method only in this extra's value.
        intent.putExtra("fragmentId", "MyDownloadScreen");
        getApplicationContext().startActivity(intent);
    }

    protected void openFavoriteScreen() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fragmentId", "MyFavoriteScreen");
        getApplicationContext().startActivity(intent);
    }

    /**
     * Called from onCreate after portrait is set and before the remote config fetch and receiver
     * registration; bundle is the saved instance state.
     */
    protected abstract void setupContent(Bundle bundle);

    public MainApplication getMainApplication() {
        MainApplication application = (MainApplication) getApplication();
        // Falls back to the static instance when getApplication returns null.
        return application == null ? MainApplication.getInstance() : application;
    }

    /**
     * The receiver is recorded before it is registered so that onDestroy can unregister it; the
     * return value is whatever registerReceiver returns.
     */
    public Intent registerTrackedReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        this.registeredReceivers.add(broadcastReceiver);
        return super.registerReceiver(broadcastReceiver, intentFilter);
    }

    protected void showProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void requestWriteSettings() {
        try {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Uses request code 222, the same code that requestPermissions checks for write
            // settings. Any exception, such as no activity handling the intent, is logged and not
            // thrown.
            startActivityForResult(intent, 222);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    protected boolean hasStartupPermissions(Context context) {
        return hasPermissions(context, startupPermissions);
    }

    /**
     * True below API 23, and also true when context is null. A denied MODIFY_AUDIO_SETTINGS is
     * ignored. Any other permission that is not granted fails the check.
     */
    protected boolean hasPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        if (!permission.equals("android.permission.MODIFY_AUDIO_SETTINGS")) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Like checkContactPermissions, but the write-settings grant is also required.
     */
    protected boolean ensureContactPermissions(boolean showDialog) {
        return checkContactPermissions(showDialog, true);
    }

    /**
     * Always true below API 23. From API 23 it needs contactPermissions and, if
     * requireWriteSettings is set, Settings.System.canWrite. With showDialog, a failed check opens
     * DialogContactPermissionConfirm. Example: permissions granted but canWrite false with both
     * flags true opens the dialog and returns false.
     */
    protected boolean checkContactPermissions(boolean showDialog, boolean requireWriteSettings) {
        boolean runtimePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean granted = true;
        if (runtimePermissions) {
            granted = hasPermissions(this, contactPermissions);
            if (granted && requireWriteSettings) {
                granted = Settings.System.canWrite(this);
            }
            if (showDialog) {
                if (!granted) {
                    startActivity(new Intent(this, DialogContactPermissionConfirm.class));
                    granted = false;
                }
            }
        }
        return granted;
    }

    /**
     * Unlike the other checks, this returns true when something is missing. That is when write
     * settings are not allowed or a startup permission is denied, and DialogPermissionConfirm is
     * then shown. Below API 23 it returns false.
     */
    protected boolean checkWriteSettings() {
        boolean missing = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                if (hasStartupPermissions(this)) {
                    missing = false;
                }
            }
            if (missing) {
                startActivity(new Intent(this, DialogPermissionConfirm.class));
            }
        } else {
            missing = false;
        }
        return missing;
    }

    protected boolean requestStartupPermissions() {
        return requestPermissions(0);
    }

    /**
     * Codes 0 and 111 request missing startup permissions under code 111. Code 102 requests
     * missing contact permissions without checking write settings. Codes 0, 222 and 102 also open
     * the write-settings screen when it is not granted. The result is false only when startup
     * permissions were requested or that screen was opened, so a contacts request alone still
     * returns true.
     */
    public boolean requestPermissions(int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean denied = (requestCode == 111 || requestCode == 0) && !hasStartupPermissions(this);
        if (denied) {
            ActivityCompat.requestPermissions(this, startupPermissions, 111);
        } else if (requestCode == contactsRequestCode && !checkContactPermissions(false, false)) {
            ActivityCompat.requestPermissions(this, contactPermissions, contactsRequestCode);
        }
        if ((requestCode == 0 || requestCode == 222 || requestCode == contactsRequestCode) && !Settings.System.canWrite(this)) {
            requestWriteSettings();
            denied = true;
        }
        return !denied;
    }

    @Override
    public void onBackPressed() {
        // Stops all ringtone playback before the screen is left.
        RingtonePlayer.getInstance().stopAll();
        super.onBackPressed();
    }

    public void keepScreenOn() {
        if (Preferences.getInstance().isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setupContent(bundle);
        Logger.fetchRemoteConfig(this);
        // Registered through the tracked method so that onDestroy unregisters it.
        registerTrackedReceiver(new ShowDownloadedReceiver(), new IntentFilter("ShowDownloaded"));
    }

    @Override
    protected void onDestroy() {
        // Each unregister has its own try, so one receiver that fails does not keep the others
        // registered; the set is cleared afterwards.
        for (BroadcastReceiver broadcastReceiver : this.registeredReceivers) {
            if (broadcastReceiver != null) {
                try {
                    Logger.logDebug("unregisterReceiver " + broadcastReceiver.getClass());
                    unregisterReceiver(broadcastReceiver);
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        }
        this.registeredReceivers.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // pause only sets the manager's stopped flag, so a storage request that runs later skips
        // its fetch.
        OriginStorageManager.getInstance().pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMainApplication().setRefreshForced(true);
        // Clears the manager's stopped and released flags, so storage requests fetch again and its
        // worker thread is kept.
        OriginStorageManager.getInstance().resume();
        if (this.showDownloadedPending) {
            // The flag is cleared before navigating, so one broadcast opens the screen only once.
            this.showDownloadedPending = false;
            openDownloadScreen();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Five four-finger touches switch on debug mode
        if (motionEvent.getPointerCount() == 4) {
            // The counter is a static field on Logger, so it builds up across events and screens;
            // every event with exactly four pointers adds one, move events included.
            Logger.debugTouchCount++;
            if (Logger.debugTouchCount >= 5) {
                Logger.debugMode = true;
                System.setProperty("atlc", "true");
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public void allowScreenSleep() {
        // Clears the flag only when the preference is on, matching the condition in keepScreenOn.
        if (Preferences.getInstance().isKeepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void hideProgress() {
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public void setAnimFakeAlarm(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_alarm));
    }

    public void setAnimFakeCall(View view) {
        view.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fake_call));
    }
}
