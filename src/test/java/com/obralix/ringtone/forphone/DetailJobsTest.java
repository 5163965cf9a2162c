/*
 * Exercises the player, the detail screen, download and "set as" through user taps. Every test
 * starts from a list that came from the local server and reaches rows and the detail screen
 * through the DetailHost helpers. It then checks views, the shadowed media player, the media rows,
 * system settings and what the server logged. prepare runs before each test and resets caches, the
 * player and the media provider. The tests that download or set a sound grant storage first.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.obralix.ringtone.forphone.model.Ringtone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import server.ContentServer;

import static com.obralix.ringtone.forphone.AppHost.laidOut;
import static com.obralix.ringtone.forphone.AppHost.names;
import static com.obralix.ringtone.forphone.DetailHost.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing, the detail screen, download and "set as", each run from a row of a list the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Before
    public void prepareHost() {
        prepare();
    }

    @Test
    public void aRowPlaysItsPreviewFromTheServerAndASecondTapPausesIt() {
        View row = row(openPopular(), 0);
        View status = row.findViewById(R.id.icon_list_ringtone_status);
        // The row's ringtone comes from its tag, so the expected preview url follows the server's
        // data.
        Ringtone ringtone = (Ringtone) row.getTag(R.id.id_set_tag_ringtone);
        RingtonePlayer player = RingtonePlayer.getInstance();

        row.performClick();
        AppHost.waitUntil(() -> icon(status) == R.drawable.icon_playing);
        // The preview is read from the storage path, SERVER/ringstorage/ followed by the
        // ringtone's url.
        assertEquals(DataSource.toDataSource(AppHost.SERVER + "/ringstorage/" + ringtone.getUrl()),
                shadowOf(player.mediaPlayer).getDataSource());
        // While playing, the row's progress view is visible; after the pause below it must be
        // gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress_wait_play_ringtone).getVisibility());

        status.performClick();
        AppHost.waitUntil(() -> icon(status) == R.drawable.icon_pause);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, row.findViewById(R.id.progress_wait_play_ringtone).getVisibility());
    }

    @Test
    public void theDetailButtonOpensThePlayerWithItsControlsTheNextFourAndTheSettingsPanel() {
        DetailActivity detail = openDetail(openPopular(), 1);
        // The static list the detail screen shows from; the opened ringtone is at index 1.
        List<Ringtone> list = DetailActivity.ringtones;
        RingtonePlayer player = RingtonePlayer.getInstance();
        // Playback starts by itself when the detail screen opens.
        AppHost.waitUntil(() -> icon(detail.playingIcon) == R.drawable.icon_playing_big);
        assertEquals(list.get(1).getName(), detail.nameText.getText().toString());
        assertEquals(View.VISIBLE, detail.equalizer.getVisibility());

        detail.playingIcon.performClick();
        AppHost.waitUntil(() -> icon(detail.playingIcon) == R.drawable.icon_pause_big);
        assertFalse(player.isPlaying());
        assertEquals(View.GONE, detail.equalizer.getVisibility());
        // With playback paused, the lower list shows the next four ringtones, indexes 2 to 5.
        assertEquals(names(list.subList(2, 6)), AppHost.visibleTexts(laidOut(detail.findViewById(R.id.recycle_ringtone))));

        detail.findViewById(R.id.icon_play_next).performClick();
        // Next moves to index 2 and plays it; the seek bar restarts at 0 and cannot be tapped.
        AppHost.waitUntil(player::isPlaying);
        assertEquals(list.get(2).getName(), detail.nameText.getText().toString());
        assertEquals(Integer.parseInt(list.get(2).getId()), player.getCurrentId());
        assertEquals(0, detail.seekBar.getProgress());
        assertFalse(detail.seekBar.isClickable());
        detail.findViewById(R.id.icon_play_pre).performClick();
        // Previous returns to index 1 at once, since the name is checked without waiting.
        assertEquals(list.get(1).getName(), detail.nameText.getText().toString());

        detail.findViewById(R.id.icon_setting).performClick();
        assertEquals(View.VISIBLE, detail.settingsLayout.getVisibility());
        assertEquals(R.drawable.icon_setting_active, icon(detail.settingIcon));
    }

    @Test
    public void downloadSavesTheServersMp3PingsTheServerAndMyDownloadsListsIt() throws IOException {
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 3);
        Ringtone ringtone = detail.currentRingtone;

        File file = download(detail);
        // The file lands in a folder named Download and must equal, byte for byte, the server's
        // data file for that url.
        assertEquals("Download", file.getParentFile().getName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/ringstorage", ringtone.getUrl())),
                Files.readAllBytes(file.toPath()));
        // The first row inserted into the media provider must describe the saved file, typed
        // audio/mp3.
        ContentValues row = media.rows.values().iterator().next();
        assertEquals(file.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("audio/mp3", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Collections.singletonList(ringtone.getName()), names(Logger.getDownloadedRingtones()));
        // The download report is sent asynchronously, so the server's log is polled.
        AppHost.waitUntil(() -> ContentServer.submissions().contains("ringtone id=" + ringtone.getId()));

        // "Open My downloads?" yes: the detail screen closes, and the list screen opens them once back.
        answer(DialogDownloadSuccess.class, R.id.btn_yes);
        assertTrue(detail.isFinishing());
        // Pausing and resuming the list screen lets it act on the dialog's yes; the screen it
        // starts carries fragmentId MyDownloadScreen and lists only this ringtone.
        main.pause().resume();
        Activity downloads = AppHost.start(started(MainActivity.class));
        assertEquals("MyDownloadScreen", downloads.getIntent().getStringExtra("fragmentId"));
        assertEquals(Collections.singletonList(ringtone.getName()), names(ringtones(downloads)));
    }

    @Test
    public void deleteFromMyDownloadsRemovesTheFileItsRowAndItsEntry() {
        grantStorage();
        // Downloads the ringtone at row 4, then opens it again from the My downloads drawer list,
        // where the download icon must be hidden.
        File file = download(openDetail(openPopular(), 4));
        DetailActivity detail = openDetail(drawer(R.id.my_download), 0);
        assertEquals(View.GONE, detail.findViewById(R.id.icon_set_download).getVisibility());

        detail.findViewById(R.id.icon_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(Duration.ofMillis(300));
        // The delete must remove the file, its media row and its downloads entry, show a toast and
        // close the screen.
        assertFalse(file.exists());
        assertTrue(media.rows.isEmpty());
        assertTrue(Logger.getDownloadedRingtones().isEmpty());
        assertEquals("Ringtone deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void setAsRingtoneNotificationAndAlarmMakesItThatSystemDefault() {
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 5);
        detail.findViewById(R.id.icon_setting).performClick();
        int[] icons = {R.id.icon_set_call, R.id.icon_set_notification, R.id.icon_set_alarm};
        // Parallel arrays per target: the icon tapped, the Settings.System key written, the folder
        // its media row must sit in and the success dialog's title. For example, the alarm icon
        // must leave a row in alarms.
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        String[] folders = {"Ringtones", "notifications", "alarms"};
        String[] titles = {"Ringtone", "Notification sound", "Alarm sound"};
        for (int i = 0; i < icons.length; i++) {
            setAs(detail, icons[i]);
            assertEquals(folders[i], folderOf(Uri.parse(Settings.System.getString(detail.getContentResolver(), settings[i]))));
            // The success dialog's first visible text names the target that was set.
            Activity success = AppHost.start(started(DialogSettingRingtoneSuccess.class));
            assertEquals(titles[i] + " set successfully!", AppHost.visibleTexts(success.getWindow().getDecorView()).get(0));
        }
    }

    @Test
    public void setAsAContactsRingtoneAsksForContactsThenWritesThePickedContactsRingtone() {
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 6);
        detail.findViewById(R.id.icon_set_contact).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        // Contacts access is asked through a confirmation dialog first; the request under code 102
        // is then granted.
        answer(DialogContactPermissionConfirm.class, R.id.btn_yes);
        grantRequested(detail, 102);

        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Contact 7 is picked; the single update must target that contact and store a uri whose
        // media row sits in Ringtones.
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        AppHost.waitUntil(() -> !detail.waitingForDownload);

        ShadowContentResolver.UpdateStatement update = shadowOf(detail.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals("Ringtones", folderOf(Uri.parse(update.getContentValues().getAsString("custom_ringtone"))));
        assertNotNull(started(DialogSettingRingtoneSuccess.class));
    }

    @Test
    public void tryItShowsTheFakeSmsThenFeedbackSharesRatesAndSendsItsTextToTheServer() {
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 7);
        setAs(detail, R.id.icon_set_notification);
        answer(DialogSettingRingtoneSuccess.class, R.id.btn_yes);
        // After a notification set and yes on the success dialog, the fake SMS preview shows and
        // the fake call stays hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.container_fake_sms).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.fake_call).getVisibility());

        detail.findViewById(R.id.container_fake_sms).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.container_fake_call).getVisibility());
        // Kept so the feedback dialog can be reopened for the rate check.
        Intent feedbackIntent = started(DialogSettingRingtoneFeedback.class);
        Activity feedback = AppHost.start(feedbackIntent);
        feedback.findViewById(R.id.btn_share_app).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started(null).getAction());
        feedback.findViewById(R.id.btn_yes).performClick();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("More bells please");
        ((EditText) feedback.findViewById(R.id.email_input)).setText("fan@example.com");
        // Yes is pressed once before the fields are filled and once after; the server's log must
        // then show the text, the email and a source built from SetSMSRing_ and the ringtone id.
        feedback.findViewById(R.id.btn_yes).performClick();
        AppHost.waitUntil(() -> ContentServer.submissions().contains("feedback content=More bells please"
                + " email=fan@example.com source=SetSMSRing_" + detail.currentRingtone.getId()));

        // Reopened from the same intent: rate opens the store page for the app's own package and
        // closes the dialog.
        Activity again = AppHost.start(feedbackIntent);
        again.findViewById(R.id.btn_rate_app).performClick();
        assertEquals("market://details?id=" + again.getPackageName(), started(null).getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void favouriteShowsInMyFavouritesAndASecondTapTakesItOut() {
        DetailActivity detail = openDetail(openPopular(), 8);
        detail.findViewById(R.id.icon_favorite).performClick();
        // The first tap marks it and the My favourites list shows only this ringtone.
        assertEquals(R.drawable.icon_favorite_active, icon(detail.findViewById(R.id.icon_favorite)));
        assertEquals(Collections.singletonList(detail.currentRingtone.getName()), names(ringtones(drawer(R.id.my_favorite))));

        // The text beside the icon toggles too, so a tap on it unmarks the ringtone and empties
        // the favourites.
        detail.findViewById(R.id.text_favorite).performClick();
        assertEquals(R.drawable.img_favorite, icon(detail.findViewById(R.id.icon_favorite)));
        assertTrue(Logger.getFavorites(detail).isEmpty());
    }

    @Test
    public void aSetAndBackEachEndInTheInterstitialFallbackThatClosesTheDetailScreen() {
        // Interstitials are switched on; after a set and a no on the success dialog, four seconds
        // later the interstitial flag is set and the detail screen has closed.
        Preferences.getInstance().put("supportInter", true).clearCache();
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 1);
        setAs(detail, R.id.icon_set_alarm);
        answer(DialogSettingRingtoneSuccess.class, R.id.btn_no);
        AppHost.idle(Duration.ofSeconds(4));
        assertTrue(detail.interstitialShown);
        assertTrue(detail.isFinishing());

        // main still holds the list screen from openPopular, so the second detail screen opens
        // from its first row.
        DetailActivity again = openDetail(main.get(), 0);
        again.onBackPressed();
        // Back does not close the screen at once; it has closed only after the four-second idle.
        assertFalse(again.isFinishing());
        AppHost.idle(Duration.ofSeconds(4));
        assertTrue(again.isFinishing());
    }
}
