/*
 * Robolectric tests that open the start screen through AppHost and check the rules behind the
 * drawer items, the back and exit flow, the update and rate dialogs, the ringtone reset and the
 * offline and network-error prompts. Each test reads static counters, a flag and a cache that the
 * @Before step puts back, so the first prompt, the tenth error and the rate dialog behave as in a
 * new process. The drawer picks, the started-intent reads and the form submit use helpers from
 * DrawerExitJobsTest. versionCheck and confirmReset wrap steps that several tests repeat.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ContentServer;

import static com.obralix.ringtone.forphone.DrawerExitJobsTest.next;
import static com.obralix.ringtone.forphone.DrawerExitJobsTest.select;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the drawer, exit-flow and dialog jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerExitRulesTest {
    /**
     * Used to read the system default ringtone URIs and this app's package name.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any test launches the app.
        ContentServer.ensureStarted();
    }

    @Before
    public void freshProcess() {
        // Later tests count from these values: five offline dialogs before toasts start, a toast
        // on every tenth network error, and a rate dialog on back. A value left over from an
        // earlier test would shift those counts.
        StartActivity.setRateDialogEnabled(true);
        NetworkUtil.noInternetPromptCount = 0;
        NetworkUtils.NetworkErrorThrottle.getInstance().errorCount = 0;
        Logger.resetCache();
    }

    @Test
    public void theFormSendsOnlyANamedRequestWithAValidEmail() {
        // The empty string, a missing domain, a space and a missing local part must all fail.
        assertTrue(Logger.isValidEmail("me@example.com"));
        for (String bad : new String[]{"", "me@", "me example.com", "@example.com"}) {
            assertFalse(bad, Logger.isValidEmail(bad));
        }
        StartActivity start = (StartActivity) AppHost.launch();
        select(start, R.id.request_ringtone);
        RequestRingtoneActivity form = (RequestRingtoneActivity) AppHost.follow(start);
        EditText name = form.findViewById(R.id.edt_name);
        EditText mail = form.findViewById(R.id.edt_mail);
        name.setText("Happy Tune");
        // A valid name with an invalid address must show only the email error.
        mail.setText("me@");
        DrawerExitJobsTest.submit(form);
        assertEquals(View.VISIBLE, form.findViewById(R.id.email_error).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.name_error).getVisibility());
        // Swapping the faults must swap the errors. The name is checked even when the address is
        // valid.
        name.setText("");
        mail.setText("me@example.com");
        DrawerExitJobsTest.submit(form);
        assertEquals(View.GONE, form.findViewById(R.id.email_error).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.name_error).getVisibility());
        // Neither failed submit may store the address or show a toast.
        assertEquals("", Preferences.getInstance().getUserEmail());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theUpdateDialogShowsOnceForAVersionAboveTwoAndRequiredHidesNo() {
        StartActivity start = (StartActivity) AppHost.launch();
        // No dialog is expected for version 2, for a bare version with no suffix, or for a
        // non-numeric one.
        for (String version : new String[]{"2_optional", "3", "x_required"}) {
            assertNull(version, versionCheck(start, version));
        }
        // The first qualifying version shows the dialog with its No button visible.
        assertEquals(View.VISIBLE, versionCheck(start, "3_optional").findViewById(R.id.btn_no).getVisibility());
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btn_no).performClick();
        assertFalse(update.isShowing());
        // After one dialog has been shown, even a required update shows nothing until
        // updateDialogShown is cleared. A required update then hides No.
        assertNull(versionCheck(start, "4_required"));
        start.updateDialogShown = false;
        assertEquals(View.GONE, versionCheck(start, "4_required").findViewById(R.id.btn_no).getVisibility());
    }

    /**
     * Clears the dialog record so the return value can only come from this check. It stores the
     * version where the timer reads it and calls onFinish directly instead of waiting out the
     * timer. It returns null when no dialog appears.
     */
    private static Dialog versionCheck(StartActivity start, String version) {
        ShadowDialog.reset();
        Preferences.getInstance().put("latest_version_app", version);
        new VersionCheckTimer(start, 0, 0).onFinish();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void resetPutsBackTheSystemDefaultsWhenNothingWasStored() {
        // Permissions are granted first so the reset runs at once instead of going through the
        // permission screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.startupPermissions);
        StartActivity start = (StartActivity) AppHost.launch();
        confirmReset(start);
        // Types 1, 2 and 4 are RingtoneManager's ringtone, notification and alarm types. With
        // nothing stored, each one must get the matching Settings.System default.
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, RingtoneManager.getActualDefaultRingtoneUri(app, 1));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, RingtoneManager.getActualDefaultRingtoneUri(app, 2));
        assertEquals(Settings.System.DEFAULT_ALARM_ALERT_URI, RingtoneManager.getActualDefaultRingtoneUri(app, 4));
    }

    @Test
    public void withoutPermissionsResetAsksForThemAndRunsOnceTheyAreGranted() {
        // No permissions are granted here. A stored alarm URI lets the test see whether the reset
        // has run.
        StartActivity start = (StartActivity) AppHost.launch();
        Preferences.getInstance().put("defaultAlarmURI", "content://media/internal/audio/media/4");
        Activity ask = confirmReset(start);
        assertTrue(ask instanceof DialogPermissionConfirm);
        // Declining must end the flow with a denied toast and no request.
        ask.findViewById(R.id.btn_no).performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        ask = confirmReset(start);
        ask.findViewById(R.id.btn_yes).performClick();
        AppHost.idle(Duration.ofMillis(100));
        // Accepting requests the startup permissions with request code 111. The alarm is still
        // unset, so nothing has been written yet.
        assertEquals(111, shadowOf(start).getLastRequestedPermission().requestCode);
        assertArrayEquals(BaseActivity.startupPermissions, shadowOf(start).getLastRequestedPermission().requestedPermissions);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.startupPermissions);
        // Four grant results of 0 (PERMISSION_GRANTED), one for each startup permission, must run
        // the held reset. That reset restores the stored alarm URI and confirms with a toast.
        start.onRequestPermissionsResult(111, BaseActivity.startupPermissions, new int[]{0, 0, 0, 0});
        AppHost.idle(Duration.ofMillis(100));
        assertEquals("content://media/internal/audio/media/4",
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM).toString());
        assertEquals("Default sounds restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWriteSettingsResetOpensThatScreenAndRunsOnReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.startupPermissions);
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The write-settings app op is errored, so the reset must open the system screen for this
        // package instead of writing.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        StartActivity start = (StartActivity) AppHost.launch();
        confirmReset(start).findViewById(R.id.btn_yes).performClick();
        AppHost.idle(Duration.ofMillis(100));
        Intent writeSettings = next(start);
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", writeSettings.getAction());
        assertEquals("package:" + app.getPackageName(), writeSettings.getDataString());

        // With the op now allowed, a pause and resume pair must run the pending reset on return.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(start);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(start);
        AppHost.idle(Duration.ofMillis(100));
        assertEquals(Settings.System.DEFAULT_RINGTONE_URI, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));

        // Coming back without the permission says so once and ends the pending reset.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        confirmReset(start).findViewById(R.id.btn_yes).performClick();
        AppHost.idle(Duration.ofMillis(100));
        // ShadowToast.reset makes each pass count only its own toasts: one on the first return,
        // none on the second.
        for (int toasts : new int[]{1, 0}) {
            ShadowToast.reset();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(start);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(start);
            AppHost.idle(Duration.ofMillis(100));
            assertEquals(toasts, ShadowToast.shownToastCount());
        }
    }

    /** Picks the drawer's reset item and says yes; returns the activity started next, if any. */
    private static Activity confirmReset(StartActivity start) {
        // The 100 ms idle lets posted work after the Yes click run before the started intent is
        // read.
        select(start, R.id.reset_ringtone);
        AppHost.follow(start).findViewById(R.id.btn_yes).performClick();
        AppHost.idle(Duration.ofMillis(100));
        Intent next = next(start);
        return next == null ? null : AppHost.start(next);
    }

    @Test
    public void afterRatingBackShowsTheExitPromptAndStayReArmsBack() {
        // FirstOpen is stored before launch, and the rate pick's store intent is consumed so later
        // reads see only new starts.
        Preferences.getInstance().put("FirstOpen", false);
        StartActivity start = (StartActivity) AppHost.launch();
        select(start, R.id.vote_app);
        next(start);
        // After rating, back must show an AlertDialog and start no exit activity.
        start.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNull(next(start));
        // The negative button hides the loading view and re-arms back. Only the next back shows
        // the prompt again. The one after that, with no button pressed on the prompt, shows
        // nothing.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertEquals(View.GONE, start.findViewById(R.id.progress_loading_home).getVisibility());
        ShadowDialog.reset();
        start.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.reset();
        start.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithTheDrawerOpenOnlyClosesTheDrawer() {
        StartActivity start = (StartActivity) AppHost.launch();
        DrawerLayout drawer = start.findViewById(R.id.drawer_layout);
        // Opening the drawer without animation makes it open at once, before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        start.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(next(start));
    }

    @Test
    public void theExitDialogsRateLaterAndNoSetWhetherThePromptReplacesIt() {
        // Parallel arrays give each button's label, its view id and whether it must set
        // dontshowagain.
        String[] buttons = {"Yes", "Later", "No"};
        int[] ids = {R.id.btn_rate_yes, R.id.btn_rate_later, R.id.btn_rate_no};
        boolean[] promptNext = {true, false, true};
        StartActivity start = (StartActivity) AppHost.launch();
        for (int i = 0; i < ids.length; i++) {
            // Both flags are reset on each pass so every back press reaches the exit dialog again.
            Preferences.getInstance().put("FirstOpen", false);
            Preferences.getInstance().put("dontshowagain", false);
            StartActivity.setRateDialogEnabled(true);
            start.onBackPressed();
            DialogExitActivity exit = (DialogExitActivity) AppHost.follow(start);
            exit.findViewById(ids[i]).performClick();
            // Yes and No set dontshowagain and Later leaves it. Yes and Later finish the exit
            // activity and No does not.
            assertEquals(buttons[i], promptNext[i], Preferences.getInstance().getBooleanOrDefault("dontshowagain", false));
            assertEquals(buttons[i], ids[i] != R.id.btn_rate_no, exit.isFinishing());
        }
        // After the three clicks, the started intent left to read must be this package's store
        // page.
        assertEquals("market://details?id=" + app.getPackageName(), next(start).getDataString());
    }

    @Test
    public void offlineTheFirstFivePromptsAreDialogsThenToastsAndNoDownloadsMeansNoFallback() {
        // A null active network makes the device offline for launch and for every later check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StartActivity start = (StartActivity) AppHost.launch();
        // Launch shows the first prompt itself, so the loop counts from prompt 2.
        assertTrue(next(start).getComponent().getClassName().endsWith("DialogRequireInternet"));
        assertNull(next(start));
        for (int i = 2; i <= 6; i++) {
            assertFalse(NetworkUtil.isNetworkAvailableOrPrompt(app, true));
            AppHost.idle(Duration.ofMillis(10));
            Intent prompt = next(start);
            // Prompts 2 to 5 must start the dialog. The sixth must start nothing and fall back to
            // the toast checked below.
            assertEquals("prompt " + i, i <= 5, prompt != null);
        }
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTenthNetworkErrorShowsTheCheckingToast() {
        // Port 1 on a loopback address gives a failing request, so loadData returns null every
        // time.
        String unreachable = "http://127.0.0.2:1/config.json";
        for (int i = 1; i <= 9; i++) {
            assertNull(NetworkUtils.loadData(unreachable, true));
        }
        AppHost.idle(Duration.ofMillis(10));
        // Nine errors show no toast. The count starts at zero because of freshProcess.
        assertNull(ShadowToast.getLatestToast());
        NetworkUtils.loadData(unreachable, true);
        AppHost.idle(Duration.ofMillis(10));
        // The tenth error must show the checking toast.
        assertEquals("Checking network…", ShadowToast.getTextOfLatestToast());
    }
}
