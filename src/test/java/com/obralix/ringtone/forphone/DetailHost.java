/*
 * Test helpers shared by the player and detail tests. prepare resets the player, caches and inline
 * play count, and installs MediaRows as the media provider. The open and tap helpers then walk a
 * user's path from the start screen to a list, a row, the detail screen and its dialogs.
 * Activities the app starts are only recorded, so each helper drains the recorded intents with
 * started() and builds the next activity from the last matching one. main and detail keep the
 * controllers of the latest list and detail screens, so tests can reach or pause them later.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.obralix.ringtone.forphone.model.Ringtone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.obralix.ringtone.forphone.AppHost.laidOut;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the player and detail tests: the device's media, and the taps a user makes.
 */
final class DetailHost {
    /**
     * Replaced by every prepare call; tests read its rows to see what the app inserted or deleted.
     */
    static MediaRows media;
    static ActivityController<MainActivity> main;
    static ActivityController<DetailActivity> detail;

    private DetailHost() {
    }

    /**
     * Every source plays as a 30 s track; the media store keeps its rows (Robolectric's own fake
     * one throws on a delete that matches nothing); the player and cached lists start empty.
     */
    static void prepare() {
        Logger.resetCache();
        Logger.resetInlinePlayCount();
        // Every data source reports a 30000 ms duration and no preparation delay, so playback can
        // start for any url.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // Registered under the "media" authority, so the app's media store calls land in
        // MediaRows.
        media = Robolectric.setupContentProvider(MediaRows.class, "media");
        RingtonePlayer.getInstance().release();
        // Waits for the start-up load's collections cache, so that load cannot run in the middle
        // of a test.
        AppHost.waitUntil(() -> !Preferences.getInstance().getString("collection_cache_data", "").isEmpty());
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BaseActivity.startupPermissions);
    }

    /** The user grants what the activity last asked for under that request code. */
    static void grantRequested(Activity activity, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The results array is all zeros, and 0 is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        activity.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        AppHost.idle(Duration.ofMillis(300));
    }

    static MainActivity openPopular() {
        Activity start = AppHost.launch();
        start.findViewById(R.id.btn_popular).performClick();
        AppHost.idle(Duration.ofMillis(1500));
        // The tap only records a start intent; the last one for MainActivity is built and taken
        // through setup() to a resumed screen.
        main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        AppHost.idle(Duration.ofMillis(200));
        return main.get();
    }

    /** Taps a drawer item on a new start screen and opens the list it asks for. */
    static Activity drawer(int item) {
        Activity start = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        ((NavigationView) start.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return AppHost.start(started(MainActivity.class));
    }

    /** The row of the list's ringtone at that index, once the list has come. */
    static View row(Activity list, int index) {
        RecyclerView view = list.findViewById(R.id.recycle_ringtone);
        // Waits for the adapter and for enough items that index exists; laying out afterwards
        // creates the row views, so a view holder is there for that position.
        AppHost.waitUntil(() -> view.getAdapter() != null && ringtones(list).size() > index);
        laidOut(view);
        return view.findViewHolderForAdapterPosition(index).itemView;
    }

    static List<Ringtone> ringtones(Activity list) {
        return ((RingtoneAdapter) ((RecyclerView) list.findViewById(R.id.recycle_ringtone)).getAdapter()).getRingtones();
    }

    static DetailActivity openDetail(Activity list, int index) {
        row(list, index).findViewById(R.id.btn_click_detail).performClick();
        detail = Robolectric.buildActivity(DetailActivity.class, started(DetailActivity.class)).setup();
        AppHost.idle(Duration.ofMillis(200));
        return detail.get();
    }

    /** Taps download and waits for the mp3; returns the saved file. */
    static File download(DetailActivity detail) {
        detail.findViewById(R.id.icon_set_download).performClick();
        // waitingForDownload drops to false when the download job ends; the saved path is then
        // read from the current ringtone.
        AppHost.waitUntil(() -> !detail.waitingForDownload);
        return new File(detail.currentRingtone.getFile());
    }

    /** Taps a "set as" icon and says yes to the confirmation. */
    static void setAs(DetailActivity detail, int icon) {
        detail.findViewById(icon).performClick();
        answer(DialogConfirmSetting.class, R.id.btn_yes);
        AppHost.waitUntil(() -> !detail.waitingForDownload);
    }

    /** The last activity the app started (of that class, if given) since the previous call. */
    static Intent started(Class<?> type) {
        Intent found = null;
        // Reading getNextStartedActivity consumes the queue, so a call returns the last match and
        // discards everything recorded before it. Non-matching intents are dropped too, and a null
        // type accepts any intent.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // An intent without a component, such as a chooser, can only match when type is null.
            if (type == null || next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Opens the dialog the app started and taps one of its buttons. */
    static void answer(Class<?> dialog, int button) {
        AppHost.start(started(dialog)).findViewById(button).performClick();
        AppHost.idle(Duration.ofMillis(500));
    }

    /** The folder of the media row a content uri names. */
    static String folderOf(Uri uri) {
        // Finds the row by the id at the end of the uri and returns the parent folder name of its
        // DATA path; for example, …/Ringtones/x.mp3 gives Ringtones.
        return new File(media.rows.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.DATA)).getParentFile().getName();
    }

    static int icon(View view) {
        // The resource id the image's drawable was made from, so icons can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The device's media store as far as the app uses it: rows by id, a delete by DATA, a row's type. */
    public static class MediaRows extends ContentProvider {
        /**
         * Insertion order is kept, so the first value is the first row the app inserted.
         */
        final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        private long lastId;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids start at 1 and only increase; the values are copied into a new ContentValues
            // before they are stored.
            rows.put(++lastId, new ContentValues(values));
            return ContentUris.withAppendedId(uri, lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Removes every row whose DATA equals the first argument and ignores the uri and the
            // selection text. It returns how many rows went, 0 when nothing matched.
            rows.values().removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(args[0]));
            return before - rows.size();
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            // Returns null for an id with no row.
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
