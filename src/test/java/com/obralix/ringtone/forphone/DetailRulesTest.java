/*
 * Robolectric tests for the list and detail screens, run against the local ContentServer through
 * the AppHost and DetailHost helpers. They cover preview playback, downloads, the daily download
 * counter, "set as" with its permission prompts, and previous/next navigation. The server starts
 * once for the class, and DetailHost's prepare runs before every test. Results are read from
 * Preferences keys, started intents, toasts and static state such as RingtonePlayer.getInstance(),
 * Logger and DetailActivity.ringtones.
 */
package com.obralix.ringtone.forphone;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.obralix.ringtone.forphone.model.Ringtone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.List;

import server.ContentServer;

import static com.obralix.ringtone.forphone.AppHost.names;
import static com.obralix.ringtone.forphone.DetailHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the playing, download and "set as" jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailRulesTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so every screen opened below can load its lists and audio
        // from AppHost.SERVER.
        ContentServer.ensureStarted();
    }

    @Before
    public void setUpHost() {
        // Statically imported from DetailHost and run before each test, ahead of any screen being
        // opened.
        prepare();
    }

    @Test
    public void pastMaxListenANewRowOpensTheDetailScreenOnlyWhenInterstitialsAreOn() {
        // clearCache comes after the puts so that the screens opened next read max_listen 1 and
        // supportInter true rather than older cached values.
        Preferences.getInstance().put("max_listen", 1).put("supportInter", true).clearCache();
        MainActivity main = openPopular();
        RingtonePlayer player = RingtonePlayer.getInstance();
        row(main, 0).performClick();
        row(main, 1).performClick();
        // Playback starts asynchronously, so the test waits for row 1's status icon to turn into
        // the playing icon before tapping it again.
        AppHost.waitUntil(() -> icon(row(main, 1).findViewById(R.id.icon_list_ringtone_status)) == R.drawable.icon_playing);
        // A tap on the row that is already playing stops it and does not count as a new listen.
        row(main, 1).performClick();
        AppHost.waitUntil(() -> !player.isPlaying());
        // Rows 0 and 1 and the stop have not opened the detail screen yet.
        assertNull(started(DetailActivity.class));

        // With listens past max_listen 1 and interstitials on, a tap on a new row opens the detail
        // screen instead of playing in the list.
        row(main, 2).performClick();
        Intent detail = started(DetailActivity.class);
        assertEquals(2, detail.getIntExtra("KeyPositionRingtone", -1));
        // The list player is left with no current ringtone, shown by -1.
        assertEquals(-1, player.getCurrentId());

        Preferences.getInstance().put("supportInter", false).clearCache();
        MainActivity again = openPopular();
        row(again, 3).performClick();
        assertNull(started(DetailActivity.class));
        // With supportInter off, row 3 plays in the list; Ringtone ids are strings, so the id is
        // parsed to compare with the player's int id.
        assertEquals(Integer.parseInt(DetailActivity.ringtones.get(3).getId()), player.getCurrentId());
    }

    @Test
    public void theDailyDownloadCountIsKeptOncePastAdCountAndStartsAgainOnANewDay() {
        grantStorage();
        Preferences preferences = Preferences.getInstance();
        preferences.put("ad_count", 1);
        MainActivity main = openPopular();
        // Worked case with ad_count 1: after the first download the stored ringtone_counter is
        // still 0 and no rating prompt shows; after the second it is 2 and the rating prompt
        // shows.
        download(openDetail(main, 9));
        DetailActivity second = openDetail(main, 10);
        assertFalse(second.ratingShown);
        assertEquals(0, preferences.getInt("ringtone_counter", -1));

        download(second);
        DetailActivity third = openDetail(main, 11);
        assertTrue(third.ratingShown);
        assertEquals(2, preferences.getInt("ringtone_counter", -1));
        assertEquals(2, Logger.getRingtoneCounter());

        // A TODAY value that differs from the current day makes the next launch treat it as a new
        // day, which sets both counts back to 0.
        preferences.put("TODAY", "20200101");
        AppHost.launch();
        assertEquals(0, Logger.getRingtoneCounter());
        assertEquals(0, preferences.getInt("ringtone_counter", -1));
    }

    @Test
    public void aDownloadedRingtoneIsOfflineInTheListPlaysItsFileAndIsSetWithoutTheNetwork() {
        grantStorage();
        DetailActivity downloaded = openDetail(openPopular(), 2);
        File file = download(downloaded);
        // Back returns to the list, so the list opened next is built again and reflects the
        // finished download.
        downloaded.onBackPressed();
        MainActivity list = openPopular();
        View row = row(list, 2);
        // The row's tag holds the Ringtone; after the download it is marked offline and shows the
        // download status icon.
        assertFalse(((Ringtone) row.getTag(R.id.id_set_tag_ringtone)).isOnline());
        assertEquals(R.drawable.icon_download_status, icon(row.findViewById(R.id.icon_list_ringtone_status)));
        row.performClick();
        AppHost.waitUntil(() -> icon(row(list, 2).findViewById(R.id.icon_list_ringtone_status)) == R.drawable.icon_playing);
        // The preview plays from the downloaded file's Uri rather than from the server.
        assertEquals(DataSource.toDataSource(list, Uri.fromFile(file)),
                shadowOf(RingtonePlayer.getInstance().mediaPlayer).getDataSource());

        // From here on the connectivity shadow reports no active network.
        shadowOf(list.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DetailActivity online = openDetail(list, 1);
        online.findViewById(R.id.icon_set_download).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Without a network the online ringtone is refused at once, so no download is pending.
        assertFalse(online.waitingForDownload);

        DetailActivity offline = openDetail(list, 2);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.icon_delete).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.icon_set_download).getVisibility());
        offline.findViewById(R.id.icon_set_call).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        // Setting a downloaded ringtone needs no network; the system ringtone then points into a
        // "Ringtones" folder.
        assertEquals("Ringtones", folderOf(Uri.parse(Settings.System.getString(offline.getContentResolver(), Settings.System.RINGTONE))));
        assertNotNull(started(DialogSettingRingtoneSuccess.class));
    }

    @Test
    public void aDownloadedRingtoneWhoseFileIsGonePlaysFromTheServerAgain() {
        grantStorage();
        DetailActivity downloaded = openDetail(openPopular(), 2);
        // The ringtone's relative url is kept so the expected server address can be built below.
        String url = downloaded.currentRingtone.getUrl();
        // delete returning true proves the downloaded file existed before it was removed.
        assertTrue(download(downloaded).delete());
        downloaded.onBackPressed();
        MainActivity list = openPopular();
        row(list, 2).performClick();
        AppHost.waitUntil(() -> icon(row(list, 2).findViewById(R.id.icon_list_ringtone_status)) == R.drawable.icon_playing);
        // With the file gone, the preview falls back to the server path "/ringstorage/" plus the
        // url.
        assertEquals(DataSource.toDataSource(AppHost.SERVER + "/ringstorage/" + url),
                shadowOf(RingtonePlayer.getInstance().mediaPlayer).getDataSource());
    }

    /**
     * The watchdog gives a preview 10 s to get ready, then loads it again.
     */
    @Test
    public void aPreviewThatIsNotReadyIn10SecondsIsLoadedAgain() {
        // MediaInfo takes a duration of 30000 ms and a preparation delay; a delay of -1 leaves the
        // shadow player in PREPARING with no completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, -1));
        MainActivity list = openPopular();
        row(list, 0).performClick();
        AppHost.waitUntil(() -> shadowOf(RingtonePlayer.getInstance().mediaPlayer).getState() == ShadowMediaPlayer.State.PREPARING);
        // The next load gets a delay of 0, so it prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Idling 11 s passes the 10 s watchdog, which loads the preview again with the new media
        // info.
        AppHost.idle(Duration.ofSeconds(11));
        AppHost.waitUntil(() -> icon(row(list, 0).findViewById(R.id.icon_list_ringtone_status)) == R.drawable.icon_playing);
    }

    /**
     * No or back each send one refusal; a rotation sends none.
     */
    @Test
    public void theUnlockQuestionSendsOneAnswerAndNoneWhenOnlyRotated() {
        ActivityController<DialogRingtoneQuestion> no = Robolectric.buildActivity(DialogRingtoneQuestion.class).setup();
        no.get().findViewById(R.id.btn_no).performClick();
        // Taking each controller through destroy shows that teardown sends no second answer.
        no.pause().stop().destroy();
        ActivityController<DialogRingtoneQuestion> back = Robolectric.buildActivity(DialogRingtoneQuestion.class).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        // recreate tears down and rebuilds the dialog without any user answer; the total of 2
        // shows it sent nothing.
        Robolectric.buildActivity(DialogRingtoneQuestion.class).setup().recreate();
        assertEquals(2, unlockAnswers());
    }

    /**
     * Counts the UnlockItem broadcasts. Each must carry isApproved false, and because the default
     * passed is true, a broadcast without the extra also fails.
     */
    private static int unlockAnswers() {
        int answers = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("UnlockItem".equals(intent.getAction())) {
                assertFalse(intent.getBooleanExtra("isApproved", true));
                answers++;
            }
        }
        return answers;
    }

    @Test
    public void withoutStoragePermissionADownloadWaitsForTheUsersGrant() {
        DetailActivity detail = openDetail(openPopular(), 0);
        detail.findViewById(R.id.icon_set_download).performClick();
        // The download asks for storage permission with request code 111 and does not start yet.
        assertEquals(111, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The denial is fed back with that same code and the startup permission list.
        detail.onRequestPermissionsResult(111, BaseActivity.startupPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After 300 ms the denied download has not begun: nothing is pending and no media row was
        // written.
        AppHost.idle(Duration.ofMillis(300));
        assertFalse(detail.waitingForDownload);
        assertTrue(media.rows.isEmpty());

        detail.findViewById(R.id.icon_set_download).performClick();
        // The second attempt asks again, and granting it lets the pending download go on to
        // completion.
        grantRequested(detail, 111);
        AppHost.waitUntil(() -> !detail.waitingForDownload);
        assertEquals(1, Logger.getDownloadedRingtones().size());
    }

    @Test
    public void withoutWriteSettingsASetAsksFirstAndGoesOnWhenTheUserComesBackAllowed() {
        grantStorage();
        // The WRITE_SETTINGS app-op is set to errored so that setting a sound needs the user's
        // permission first.
        writeSettings(AppOpsManager.MODE_ERRORED);
        String before = Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ALARM_ALERT);
        DetailActivity detail = openDetail(openPopular(), 8);
        detail.findViewById(R.id.icon_set_alarm).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        answer(DialogPermissionConfirm.class, R.id.btn_no);
        // Refusing in the permission dialog cancels the job with a toast.
        assertEquals("Permission was not granted; action cancelled", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.icon_set_alarm).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        answer(DialogPermissionConfirm.class, R.id.btn_yes);
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", started(null).getAction());
        // While the user is away on the system write-settings screen, the alarm sound is still
        // unchanged.
        assertEquals(before, Settings.System.getString(detail.getContentResolver(), Settings.System.ALARM_ALERT));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // DetailHost.detail is this screen's controller; pause then resume stands for the user
        // coming back, and the resume runs the waiting job.
        DetailHost.detail.pause().resume();
        AppHost.waitUntil(() -> !detail.waitingForDownload);
        assertNotNull(Settings.System.getString(detail.getContentResolver(), Settings.System.ALARM_ALERT));
        assertNotNull(started(DialogSettingRingtoneSuccess.class));

        detail.findViewById(R.id.icon_set_contact).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        answer(DialogContactPermissionConfirm.class, R.id.btn_no);
        assertEquals("Permission was not granted; action cancelled", ShadowToast.getTextOfLatestToast());
        // Refusing contact permission starts no screen at all.
        assertNull(started(null));
    }

    @Test
    public void aDownloadThatFailsSaysSoAndLeavesNoFileRowOrEntry() {
        grantStorage();
        DetailActivity detail = openDetail(openPopular(), 10);
        // The storage override points downloads at an address that cannot be reached, so the
        // download fails.
        RequestConfig.getInstance().setStorageOverride("http://127.0.0.2:1/ringstorage/");
        try {
            detail.findViewById(R.id.icon_set_download).performClick();
            AppHost.waitUntil(() -> !detail.waitingForDownload);
        } finally {
            // The finally block undoes the override even if the wait throws, so later tests are
            // not affected.
            RequestConfig.getInstance().setStorageOverride("");
        }
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertTrue(media.rows.isEmpty());
        assertTrue(Logger.getDownloadedRingtones().isEmpty());
        assertTrue(detail.currentRingtone.isOnline());
        String[] saved = Environment.getExternalStoragePublicDirectory("Download").list();
        // File.list returns null when the Download folder was never created, so both null and an
        // empty folder pass.
        assertTrue(saved == null || saved.length == 0);
    }

    @Test
    public void previousAndNextStepOverAdRowsAndStopAtTheEndsOfTheList() {
        Preferences.getInstance().put("supportNative", true).put("native_ad_count", 6);
        // initialize runs again so the native-ad settings above take effect for the list.
        Preferences.initialize(RuntimeEnvironment.getApplication());
        MainActivity main = openPopular();
        DetailActivity detail = openDetail(main, 5);
        List<Ringtone> list = DetailActivity.ringtones;
        // Worked layout: with native_ad_count 6, the row at index 6 is an ad entry and the list
        // holds 13 rows.
        assertEquals("nativeAd", list.get(6).getId());
        assertEquals(13, list.size());
        // Next from index 5 skips the ad at 6 and lands on 7.
        detail.findViewById(R.id.icon_play_next).performClick();
        assertEquals(list.get(7).getName(), detail.nameText.getText().toString());
        assertEquals(7, DetailActivity.currentIndex);
        // Previous from 7 skips the ad again and returns to 5.
        detail.findViewById(R.id.icon_play_pre).performClick();
        assertEquals(list.get(5).getName(), detail.nameText.getText().toString());
        // After the step back, the detail screen's own list holds the four ringtones at indices 7
        // to 10, with the ad left out.
        assertEquals(names(list.subList(7, 11)), names(ringtones(detail)));

        DetailActivity first = openDetail(main, 0);
        assertFalse(first.findViewById(R.id.icon_play_pre).isEnabled());
        assertTrue(first.findViewById(R.id.icon_play_next).isEnabled());
        // Index 12 is the last row, so next is disabled there.
        DetailActivity last = openDetail(main, list.size() - 1);
        assertFalse(last.findViewById(R.id.icon_play_next).isEnabled());
        last.findViewById(R.id.icon_play_pre).performClick();
        assertEquals(list.get(list.size() - 2).getName(), last.nameText.getText().toString());
        // Stepping back to 11 enables next again.
        assertTrue(last.findViewById(R.id.icon_play_next).isEnabled());
    }

    /**
     * Sets this app's WRITE_SETTINGS app-op for its own uid and package through the shadow
     * AppOpsManager.
     */
    private static void writeSettings(int mode) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
    }
}
