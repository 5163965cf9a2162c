/*
 * Robolectric tests that launch the start screen through AppHost and exercise the navigation
 * drawer, the exit flow, the update and no-internet dialogs, and the reset of default sounds.
 * Static exit-flow, prompt and Logger state is reset before each test, and the local ContentServer
 * starts once for the class. Drawer picks go through select, which opens the drawer, runs the menu
 * action and closes the drawer again. next pops the intents the activities started, in order.
 * titleAndRows lays out a list screen so its title and row texts can be read, and server-side
 * effects are checked through ContentServer.submissions.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obralix.ringtone.forphone.model.Ringtone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start screen's drawer, the exit flow and the dialogs, each run from the start screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerExitJobsTest {
    private static final String[] SOUND_KEYS = {"defaultRingtoneURI", "defaultNotificationURI", "defaultAlarmURI"};
    /**
     * The three default sound types that the reset job restores, visited in this order by the
     * loops below.
     */
    private static final int[] SOUND_TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** A fresh process: the static exit-flow and no-internet state start as the app's own defaults. */
    @Before
    public void freshProcess() {
        // These statics live for the whole process, so they are set back before each test to keep
        // tests independent.
        StartActivity.setRateDialogEnabled(true);
        NetworkUtil.noInternetPromptCount = 0;
        Logger.resetCache();
    }

    @Test
    public void privacyPolicyAndRateOpenTheirPages() {
        StartActivity start = launch();
        select(start, R.id.privacy_policy);
        // Each drawer pick starts a view intent whose data is the page to open.
        assertEquals("https://policy.example/home", next(start).getDataString());
        select(start, R.id.vote_app);
        // Rating opens the store through the market scheme with the app's own package name.
        assertEquals("market://details?id=" + start.getPackageName(), next(start).getDataString());
    }

    @Test
    public void shareAppOffersTheStoreLink() {
        StartActivity start = launch();
        select(start, R.id.share_app);
        // The share intent is wrapped in a chooser, and the real send intent sits in its
        // EXTRA_INTENT.
        Intent share = next(start).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + start.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void contactByMailAddressesTheMenuTitlesAddress() {
        StartActivity start = launch();
        select(start, R.id.contact_email);
        Intent chooser = next(start);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient of the mail is checked.
        assertEquals("support@obralix-ringtone.app", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void myDownloadsAndMyFavouritesOpenTheirLists() {
        // One downloaded ringtone is seeded in its toString form under cached_data_down, and one
        // favourite is added through Logger, so each list has exactly one row.
        Preferences.getInstance().putStringSet("cached_data_down",
                Collections.singleton(Ringtone.newRingtone("2001", "Saved Bells", "ringtones/2001.mp3").toString()));
        Logger.toggleFavorite(RuntimeEnvironment.getApplication(), Ringtone.newRingtone("2002", "Liked Piano", "ringtones/2002.mp3"));
        StartActivity start = launch();
        select(start, R.id.my_download);
        // follow opens the screen that the start screen asked to start.
        assertEquals(List.of("My downloads", "Saved Bells"), titleAndRows(AppHost.follow(start)));
        select(start, R.id.my_favorite);
        assertEquals(List.of("My favorites", "Liked Piano"), titleAndRows(AppHost.follow(start)));
    }

    @Test
    public void aRingtoneRequestReachesTheServerAndTheEmailIsKept() {
        StartActivity start = launch();
        select(start, R.id.request_ringtone);
        RequestRingtoneActivity form = (RequestRingtoneActivity) AppHost.follow(start);
        ((EditText) form.findViewById(R.id.edt_name)).setText("Happy Tune");
        ((EditText) form.findViewById(R.id.edt_siger)).setText("The Band");
        ((EditText) form.findViewById(R.id.edt_mail)).setText("me@example.com");
        // This radio button makes the request type "update" in the submission checked below.
        form.findViewById(R.id.radioButton_update).performClick();
        submit(form);
        // Sending runs off the main thread, so the test waits for the server to record the
        // formatted request line.
        AppHost.waitUntil(() -> ContentServer.submissions().contains(
                "request type=update name=Happy Tune singer=The Band email=me@example.com"));
        assertEquals("Your request was sent", ShadowToast.getTextOfLatestToast());
        select(start, R.id.request_ringtone);
        RequestRingtoneActivity again = (RequestRingtoneActivity) AppHost.follow(start);
        // The email entered before is filled in when the form opens again.
        assertEquals("me@example.com", ((EditText) again.findViewById(R.id.edt_mail)).getText().toString());
    }

    @Test
    public void resetDefaultSoundsPutsBackTheSoundsOfTheFirstOpen() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.startupPermissions);
        for (int type : SOUND_TYPES) {
            // These sounds are set before launch so the first open records them as the defaults to
            // restore.
            RingtoneManager.setActualDefaultRingtoneUri(app, type, Uri.parse("content://media/internal/audio/media/" + type));
        }
        StartActivity start = launch();
        for (int type : SOUND_TYPES) {
            // After launch every type is moved to another sound, which the reset must undo.
            RingtoneManager.setActualDefaultRingtoneUri(app, type, Uri.parse("content://media/external/audio/media/99"));
        }
        select(start, R.id.reset_ringtone);
        Activity confirm = AppHost.follow(start);
        assertTrue(AppHost.visibleTexts(confirm.getWindow().getDecorView())
                .contains("Restore the default ringtone, notification and alarm sounds?"));
        confirm.findViewById(R.id.btn_yes).performClick();
        // Gives the restore job 100 ms to write the sounds back.
        AppHost.idle(Duration.ofMillis(100));
        for (int type : SOUND_TYPES) {
            assertEquals("content://media/internal/audio/media/" + type,
                    RingtoneManager.getActualDefaultRingtoneUri(app, type).toString());
        }
        assertEquals("Default sounds restored", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnFirstOpenShowsTheExitPromptAndExitCloses() {
        StartActivity start = launch();
        start.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the exit prompt is up on first open, the loading progress on the start screen is
        // visible.
        assertEquals(View.VISIBLE, start.findViewById(R.id.progress_loading_home).getVisibility());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ofMillis(100));
        assertTrue(start.isFinishing());
        // Exiting stores FirstOpen as false, so later opens take the exit-dialog path.
        assertFalse(Preferences.getInstance().getBooleanOrDefault("FirstOpen", true));
    }

    @Test
    public void laterOpensTheExitDialogWhoseFeedbackReachesTheServer() {
        // With FirstOpen false, back opens DialogExitActivity instead of the plain prompt.
        Preferences.getInstance().put("FirstOpen", false);
        StartActivity start = launch();
        start.onBackPressed();
        DialogExitActivity exit = (DialogExitActivity) AppHost.follow(start);
        // Answering no to rating switches the dialog to the feedback form, whose only texts are
        // the three listed.
        exit.findViewById(R.id.btn_rate_no).performClick();
        assertEquals(List.of("How can we improve?", "Cancel", "Send"), AppHost.visibleTexts(exit.getWindow().getDecorView()));
        ((EditText) exit.findViewById(R.id.feedbackForm)).setText("More jazz please");
        exit.findViewById(R.id.btn_rate_send).performClick();
        assertTrue(exit.isFinishing());
        // The feedback reaches the server with an empty email and source exit.
        AppHost.waitUntil(() -> ContentServer.submissions().contains("feedback content=More jazz please email= source=exit"));
    }

    @Test
    public void anUpdateNamedByTheServersConfigShowsTheUpdateDialog() {
        // Waits until the startup load has filled collection_cache_data before the config is
        // changed.
        AppHost.waitUntil(() -> !Preferences.getInstance().getString("collection_cache_data", "").isEmpty());
        // Fetches the server's config, fills in its blank latestVersion and packageName, and
        // parses the result as the app's common info.
        MainApplication.parseCommonInfo(NetworkUtils.loadText(AppHost.SERVER + "/config.json")
                .replace("\"latestVersion\":\"\"", "\"latestVersion\":\"3_required\"")
                .replace("\"packageName\":\"\"", "\"packageName\":\"com.obralix.next\""));
        StartActivity start = launch();
        // Five seconds of idle give the start screen time to show the update dialog.
        AppHost.idle(Duration.ofSeconds(5));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // The no button is gone, so this update offers only the yes path.
        assertEquals(View.GONE, update.findViewById(R.id.btn_no).getVisibility());
        update.findViewById(R.id.btn_yes).performClick();
        assertFalse(update.isShowing());
        // Yes closes the dialog and opens the store page of the package named in the config.
        assertEquals("market://details?id=com.obralix.next", next(start).getDataString());
    }

    @Test
    public void offlineTheStartScreenFallsBackToMyDownloadsAndPromptsForInternet() {
        Preferences.getInstance().putStringSet("cached_data_down",
                Collections.singleton(Ringtone.newRingtone("2001", "Saved Bells", "ringtones/2001.mp3").toString()));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the start screen takes its offline path.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StartActivity start = launch();
        // The first screen started is the internet prompt, and the second is the downloads list.
        Activity prompt = AppHost.start(next(start));
        assertEquals(List.of("My downloads", "Saved Bells"), titleAndRows(AppHost.start(next(start))));
        assertTrue(prompt instanceof DialogRequireInternet);
        assertTrue(AppHost.visibleTexts(prompt.getWindow().getDecorView()).contains("No internet connection"));
        prompt.findViewById(R.id.btn_yes).performClick();
        // Yes on the prompt opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, next(prompt).getAction());
    }

    /**
     * Casts the activity that AppHost.launch returns, which these tests expect to be the start
     * screen.
     */
    private static StartActivity launch() {
        return (StartActivity) AppHost.launch();
    }

    /**
     * Opens the drawer and picks the item, as a tap on it does; then ends the drawer's closing
     * animation, which does not run here.
     */
    static void select(StartActivity start, int item) {
        DrawerLayout drawer = start.findViewById(R.id.drawer_layout);
        // Passing false skips animation, so the drawer is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) start.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
    }

    static void submit(RequestRingtoneActivity form) {
        // Every touchable view whose visible texts include "Send" is clicked, so more than one may
        // fire.
        for (View view : form.findViewById(android.R.id.content).getTouchables()) {
            if (AppHost.visibleTexts(view).contains("Send")) {
                view.performClick();
            }
        }
    }

    static Intent next(Activity activity) {
        // Robolectric hands back each started intent once, in start order, and null when none is
        // left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static List<String> titleAndRows(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycle_ringtone);
        // A RecyclerView creates its rows only after measure and layout, so a fixed 480 by 2000
        // size is applied here to get its rows bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The title's texts come first, followed by the texts of the visible rows.
        List<String> texts = new ArrayList<>(AppHost.visibleTexts(main.findViewById(R.id.title_TopBar)));
        texts.addAll(AppHost.visibleTexts(list));
        return texts;
    }
}
