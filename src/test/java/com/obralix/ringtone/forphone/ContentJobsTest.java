/*
 * Drives the content screens end to end against the local content server. Each test launches the
 * start screen, taps into a list, waits for the asynchronous load and compares what the views show
 * with what the server returns. The expected values mostly come from fetching the same server
 * routes directly, so the checks follow the server's data rather than fixed lists. A few named
 * items, such as Romantic or Flashlight, are looked up by their shown text. The server is started
 * once for the class before any test.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obralix.ringtone.forphone.model.App;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Ringtone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that load content, run from the start screen against the local content server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
    /**
     * Base of the REST routes; the list queries add lc=en_OT and mobileid=test when fetching what
     * the app's lists are compared against.
     */
    private static final String API = AppHost.SERVER + "/ringtonegz/rest/";

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /** The launch creates the app, so its start-up load takes the launcher's forced branch, as on a phone. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void startUpLoadStoresTheServersConfigDefaultSetAndCollections() {
        AppHost.launch();
        Preferences preferences = Preferences.getInstance();
        // The start-up load counts as done once the collections cache is non-empty; the assertions
        // below read what it stored.
        AppHost.waitUntil(() -> !preferences.getString("collection_cache_data", "").isEmpty());

        assertTrue(preferences.isFullData());
        assertEquals(AppHost.SERVER + "/ringtonegz/", preferences.getServer());
        List<String> defaultSet = new ArrayList<>();
        for (Ringtone ringtone : Logger.getOnlineRingtones(RuntimeEnvironment.getApplication())) {
            defaultSet.add(ringtone.getName());
        }
        // The default set must equal, in the same order, the names of the ringtones in the first
        // ServerInfo entry of config.json.
        assertEquals(AppHost.names(AppHost.fetch(AppHost.SERVER + "/config.json").getAsJsonObject()
                .getAsJsonArray("ServerInfo").get(0).getAsJsonObject().get("ringtones")), defaultSet);
        assertTrue(preferences.getString("collection_cache_data", "").contains("romantic"));
        assertFalse(RingtoneService.getCollections(false).isEmpty());
        String lang = AppHost.fetch(API + "origin").getAsJsonObject().get("lang").getAsString();
        // The country is stored later than the collections, so the test polls; substring(3) drops
        // the first three characters of lang, so a value shaped like en_US would have to end up as
        // US.
        AppHost.waitUntil(() -> lang.substring(3).equals(preferences.getString("setting_country", "")));
        assertEquals(AppHost.SERVER + "/ringstorage/", RequestConfig.getInstance().getStorage("ringtones/2001.mp3"));
    }

    @Test
    public void eachTileShowsItsListFromTheServer() {
        Activity start = AppHost.launch();
        // tiles and routes are parallel arrays; the popular tile has no route, so its list is
        // checked only by count against the online default set.
        int[] tiles = {R.id.btn_new, R.id.btn_download, R.id.btn_request, R.id.btn_popular};
        String[] routes = {"new", "top", "requested", null};
        for (int i = 0; i < tiles.length; i++) {
            start.findViewById(tiles[i]).performClick();
            Activity main = AppHost.follow(start);
            RecyclerView list = main.findViewById(R.id.recycle_ringtone);
            // The adapter is attached and filled asynchronously, so both must hold before the
            // shown names are read.
            AppHost.waitUntil(() -> list.getAdapter() != null
                    && !((RingtoneAdapter) list.getAdapter()).getRingtones().isEmpty());
            List<String> shown = new ArrayList<>();
            for (Ringtone ringtone : ((RingtoneAdapter) list.getAdapter()).getRingtones()) {
                shown.add(ringtone.getName());
            }
            if (routes[i] != null) {
                // Names must match the server's data array exactly, order included.
                assertEquals(AppHost.names(AppHost.fetch(API + routes[i] + "?lc=en_OT&mobileid=test").getAsJsonObject().get("data")), shown);
            } else {
                assertEquals(Logger.getOnlineRingtones(main).size(), shown.size());
            }
        }
    }

    @Test
    public void aCollectionOpensAndBackReturnsToTheCollections() {
        Activity start = AppHost.launch();
        start.findViewById(R.id.btn_popular).performClick();
        MainActivity main = (MainActivity) AppHost.follow(start);
        RecyclerView list = main.findViewById(R.id.recycle_ringtone);
        View romantic = waitForRow(list, Collection.class, "Romantic");

        romantic.performClick();
        // Opening the collection replaces the home list: a song from it appears and a home-list
        // entry is gone, which shows the switch has finished.
        AppHost.waitUntil(() -> names(list).contains("Love Story Piano") && !names(list).contains("Jingle Bells Classic"));
        assertEquals(AppHost.names(AppHost.fetch(API + "collection?by=id&value=3101&lc=en_OT&mobileid=test").getAsJsonObject().get("data")),
                names(list).subList(0, 5));
        assertTrue(AppHost.visibleTexts(main.findViewById(R.id.title_TopBar)).contains("Romantic"));

        // Back from a collection must empty the ringtone list and show the collections again,
        // leaving the list screen open rather than finishing it.
        main.onBackPressed();
        AppHost.waitUntil(() -> ((RingtoneAdapter) list.getAdapter()).getRingtones().isEmpty());
        assertTrue(names(list).contains("Christmas"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void moreAppsShowOnTheStartScreenAndATapOpensTheStorePageAndReportsTheClick() {
        Activity start = AppHost.launch();
        GridView grid = start.findViewById(R.id.listMoreApp);
        // Waits for exactly three tiles; by then the start screen's loading spinner must be gone.
        AppHost.waitUntil(() -> grid.getCount() == 3);
        assertEquals(View.GONE, start.findViewById(R.id.progress_loading_home).getVisibility());

        // getView builds a fresh tile for the first app; its tag carries the App that supplies the
        // expected store id and click id.
        View tile = grid.getAdapter().getView(0, null, grid);
        App app = (App) tile.getTag();
        tile.performClick();
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getUrl(), store.getDataString());
        // The click report goes out asynchronously, so the test polls the server's log of
        // submissions.
        AppHost.waitUntil(() -> ContentServer.submissions().contains("click id=" + app.getId()));
    }

    @Test
    public void moreAppsInTheHomeListOpenTheStorePageToo() {
        Activity start = AppHost.launch();
        start.findViewById(R.id.btn_popular).performClick();
        Activity main = AppHost.follow(start);
        RecyclerView list = main.findViewById(R.id.recycle_ringtone);
        View row = waitForRow(list, App.class, "Flashlight");
        App app = (App) row.getTag();

        row.performClick();
        assertEquals("market://details?id=" + app.getUrl(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void theBannerWaterfallRunsThroughEveryNetworkAndHidesTheBanner() {
        Activity start = AppHost.launch();
        start.findViewById(R.id.btn_popular).performClick();
        BannerAdActivity main = (BannerAdActivity) AppHost.follow(start);
        // Two seconds of idle let the banner chain go through all its networks; afterwards both
        // the start screen and the list screen must have hidden the ad area and left adLoaded
        // false.
        AppHost.idle(java.time.Duration.ofSeconds(2));
        for (BannerAdActivity activity : new BannerAdActivity[]{(BannerAdActivity) start, main}) {
            assertEquals(View.GONE, activity.findViewById(R.id.layout_ad).getVisibility());
            assertFalse(activity.adLoaded);
        }
    }

    /**
     * Lays the list out tall enough for every row, then returns the row whose tag is the item of
     * that type and name.
     */
    private static View waitForRow(RecyclerView list, Class<?> type, String name) {
        // A one-element array, so the lambda can hand the matching row out.
        View[] found = new View[1];
        AppHost.waitUntil(() -> {
            // Laid out again on every poll, because rows exist as children only after a layout
            // pass, and items may have arrived since the last one.
            AppHost.laidOut(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Matching on both the tag's type and the shown text keeps a collection row and an
                // app row with the same text apart.
                if (type.isInstance(row.getTag()) && AppHost.visibleTexts(row).contains(name)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static List<String> names(RecyclerView list) {
        // Lays the list out first, so the names reflect the adapter's current contents.
        return AppHost.visibleTexts(AppHost.laidOut(list));
    }

}
