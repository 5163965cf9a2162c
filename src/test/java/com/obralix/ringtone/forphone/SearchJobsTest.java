/*
 * End-to-end Robolectric tests of the search screen against the local content server, which is
 * started once for the class. Each test reaches SearchActivity from the lists' search button, a
 * deep link, a notification intent or openSearch. It then compares the names in the result list
 * with names fetched from the server's API, after any local entries that come first. waitForSearch
 * is the synchronisation point after every action that starts a search. openSearch, run,
 * waitForSearch, shown and rows are also used by SearchRulesTest.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.obralix.ringtone.forphone.model.Ringtone;
import com.obralix.ringtone.forphone.ui.RingAutoCompleteTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;

import static com.obralix.ringtone.forphone.AppHost.names;
import static com.obralix.ringtone.forphone.AppHost.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search jobs, from the lists' search button, a deep link or a notification, against the local
 * content server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Base of the REST endpoints that the expected lists are fetched from.
     */
    static final String API = AppHost.SERVER + "/ringtonegz/rest/";

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Test
    public void theListsSearchButtonShowsTrendingAndAFixedRowRunsItsFeed() {
        Activity start = AppHost.launch();
        start.findViewById(R.id.btn_popular).performClick();
        Activity main = AppHost.follow(start);
        main.findViewById(R.id.btn_search).performClick();
        SearchActivity search = (SearchActivity) AppHost.start(shadowOf(main).getNextStartedActivity());
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        // More than four rows means the four fixed trending rows plus at least one keyword row
        // have arrived.
        AppHost.waitUntil(() -> shown(list).size() > 4);

        List<String> trending = new ArrayList<>(Arrays.asList("search_trends", "topnew", "topdown", "downworldwide"));
        List<String> keywords = new ArrayList<>();
        // The expected keywords are the first entry of the server's data array, split on commas
        // and trimmed.
        for (String keyword : fetch(API + "keywords").getAsJsonObject().get("data").getAsJsonArray().get(0).getAsJsonObject()
                .get("keyword").getAsString().split(",")) {
            keywords.add(keyword.trim());
        }
        // The first three keywords are skipped. Example: "a, b, c, d, e" gives the four fixed rows
        // followed by d and e. With fewer than three keywords, subList throws.
        trending.addAll(keywords.subList(3, keywords.size()));
        assertEquals(trending, shown(list));

        // Row 2 is "topdown", so its feed is expected: three local names, then the server's top
        // list.
        rows(list).getChildAt(2).performClick();
        List<String> topdown = new ArrayList<>(Arrays.asList("Happy Birthday", "Old Phone", "Soft Bell"));
        topdown.addAll(names(fetch(API + "top").getAsJsonObject().get("data")));
        waitForSearch(search);
        assertEquals(topdown, shown(list));
    }

    @Test
    public void aDeepLinkOpensSearchWithItsKeyLocalMatchesFirst() {
        // The path segment after /tim-kiem/, without .html, becomes the search key "love".
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/tim-kiem/love.html"));
        link.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity start = AppHost.follow(AppHost.start(link));
        SearchActivity search = (SearchActivity) AppHost.start(shadowOf(start).getNextStartedActivity());
        assertEquals("love", ((TextView) search.findViewById(R.id.edt_search)).getText().toString());

        waitForSearch(search);
        // The two local matches come first, followed by the server's results in the server's
        // order.
        List<String> expected = new ArrayList<>(Arrays.asList("Love Story Piano", "Endless Love"));
        expected.addAll(names(fetch(API + "list?type=ringtones&q=love").getAsJsonObject().get("data")));
        assertEquals(expected, shown(search.findViewById(R.id.listsearch_ringtone)));
    }

    /**
     * The notification opens the app cold: its start-up load fills the collections in memory while
     * the splash shows (1.5 s on a phone, waited out here in real time).
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aNotificationsCollectionKeyOpensSearchOnThatCollection() {
        Intent notification = new Intent().setClassName(SplashActivity.class.getPackage().getName(), SplashActivity.class.getName());
        // idLastSent is the id that must end up in the idSentList preference, as asserted below.
        notification.putExtra("onSearchKey", "#romantic").putExtra("idLastSent", "1001");
        Activity start = AppHost.follow(AppHost.start(notification));
        // The collections must be in memory before the search starts; the expected rows are those
        // of collection 3101.
        AppHost.waitUntil(() -> !RingtoneService.getCollections(false).isEmpty());
        SearchActivity search = (SearchActivity) AppHost.start(shadowOf(start).getNextStartedActivity());

        waitForSearch(search);
        assertEquals(names(fetch(API + "collection?by=id&value=3101").getAsJsonObject().get("data")),
                shown(search.findViewById(R.id.listsearch_ringtone)));
        assertTrue(Preferences.getInstance().getStringSetOrEmpty("idSentList").contains("1001"));
    }

    @Test
    public void typingSuggestsFromTheServerOrTheCollectionsAndAPickRunsItsSearch() {
        SearchActivity search = openSearch();
        RingAutoCompleteTextView input = search.findViewById(R.id.edt_search);
        SuggestionAdapter suggestions = (SuggestionAdapter) input.getAdapter();
        input.setText("lo");
        List<String> server = names(fetch(API + "list?type=suggestion&q=lo&from=0&size=5").getAsJsonObject().get("data"));
        // Plain text takes its suggestions from the server's suggestion query, size 5.
        AppHost.waitUntil(() -> names(suggestions.items).equals(server));

        input.setText("#");
        // With a leading #, the suggestions come from the collections, so the loaded collections
        // are waited for before #ro is typed.
        AppHost.waitUntil(() -> !RingtoneService.getCollections(false).isEmpty());
        input.setText("#ro");
        AppHost.waitUntil(() -> names(suggestions.items).equals(Arrays.asList("#Romantic")));
        input.showDropDown();
        // Lets the drop-down show before its first item is picked.
        AppHost.idle(Duration.ofMillis(100));
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);

        waitForSearch(search);
        assertEquals("#Romantic", input.getText().toString());
        assertEquals(names(fetch(API + "collection?by=id&value=3101").getAsJsonObject().get("data")),
                shown(search.findViewById(R.id.listsearch_ringtone)));
    }

    @Test
    public void resultsPageOnScrollUntilAServerPageComesBackEmpty() {
        int pageSize = Logger.pageSize;
        int pageLimit = RingtoneService.pageLimit;
        // Both values are static, so they are shrunk here to force paging (pages of 10) and
        // restored in finally so that other tests do not inherit them.
        Logger.pageSize = 10;
        RingtoneService.pageLimit = 20;
        try {
            SearchActivity search = openSearch();
            RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
            // Forty server results give the full expected order that every page is checked
            // against.
            List<String> all = names(fetch(API + "list?type=ringtones&q=downworldwide&size=40").getAsJsonObject().get("data"));
            run(search, "downworldwide");
            assertEquals(all.subList(0, 10), shown(list));
            // Cleared so that the toast checked at the end can only come from the empty last page.
            ShadowToast.reset();

            // a local page, a server page, the paged list's last 6, then an empty server page
            for (int size : new int[]{20, 30, 36, 36}) {
                // Scrolling far past the end triggers the load-more listener on the laid-out list.
                rows(list).scrollBy(0, 100000);
                waitForSearch(search);
                assertEquals(all.subList(0, size), shown(list));
            }
            // The empty reply leaves the page counter at 3 and shows the empty-result toast.
            assertEquals(3, SearchFragment.page);
            assertEquals(search.getString(R.string.empty_result), ShadowToast.getTextOfLatestToast());
        } finally {
            Logger.pageSize = pageSize;
            RingtoneService.pageLimit = pageLimit;
        }
    }

    /**
     * A tap on the top bar then stops it and clears the text.
     */
    @Test
    public void aResultPlaysAndOpensItsDetailScreen() {
        // Every media source reports a 20 s duration with no preparation delay, so the player can
        // start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        SearchActivity search = openSearch();
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        run(search, "piano");
        // The adapter position is also the child index here, because rows lays out enough height
        // for every row.
        int position = shown(list).indexOf("Soft Piano Morning");
        View row = rows(list).getChildAt(position);

        row.performClick();
        AppHost.waitUntil(() -> RingtonePlayer.getInstance().isPlaying());
        // The player must be on that row's ringtone, whose id is 2031.
        assertEquals(2031, RingtonePlayer.getInstance().getCurrentId());

        row.findViewById(R.id.btn_click_detail).performClick();
        Activity detail = AppHost.start(shadowOf(search).getNextStartedActivity());
        assertTrue(AppHost.visibleTexts(detail.getWindow().getDecorView()).contains("Soft Piano Morning"));

        search.findViewById(R.id.layout_topbar).performClick();
        assertFalse(RingtonePlayer.getInstance().isPlaying());
        assertEquals("", ((TextView) search.findViewById(R.id.edt_search)).getText().toString());
    }

    @Test
    public void theAddRequestButtonOpensTheRequestForm() {
        SearchActivity search = openSearch();
        search.findViewById(R.id.icon_add_request).performClick();
        Activity form = AppHost.start(shadowOf(search).getNextStartedActivity());
        assertTrue(form instanceof RequestRingtoneActivity);
        assertTrue(AppHost.visibleTexts(form.getWindow().getDecorView()).contains("Send"));
    }

    /**
     * Starts the search screen as the lists' search button does, and waits for the app's start-up
     * load and the trending rows.
     */
    static SearchActivity openSearch() {
        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        SearchActivity search = (SearchActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        AppHost.waitUntil(() -> !Preferences.getInstance().getString("collection_cache_data", "").isEmpty());
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        AppHost.waitUntil(() -> !shown(list).isEmpty());
        // Lets any search that the trending rows set off finish before the test acts.
        waitForSearch(search);
        return search;
    }

    /**
     * Types the key and taps Search, then waits for the results.
     */
    static void run(SearchActivity search, String key) {
        ((TextView) search.findViewById(R.id.edt_search)).setText(key);
        search.findViewById(R.id.button_search_top).performClick();
        waitForSearch(search);
    }

    /**
     * Waits for the running search, then for the next page that a short list asks for once its
     * layout's scroll check runs (500 ms later), until no further load starts.
     */
    static void waitForSearch(SearchActivity search) {
        SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.container_search);
        SearchFragment.SearchTask seen;
        do {
            // A null task counts as idle, which covers a screen where no search has started yet.
            AppHost.waitUntil(() -> fragment.searchTask == null || fragment.searchTask.getStatus() == AsyncTask.Status.FINISHED);
            seen = fragment.searchTask;
            // Idling 1 s outlasts the list's 500 ms scroll check, so a follow-up page load has had
            // time to start.
            AppHost.idle(Duration.ofSeconds(1));
        } while (fragment.searchTask != seen);
    }

    static List<String> shown(RecyclerView list) {
        RingtoneAdapter adapter = (RingtoneAdapter) list.getAdapter();
        // Empty until an adapter is attached, so waits on the row count do not throw.
        return adapter == null ? new ArrayList<>() : names(adapter.getRingtones());
    }

    /**
     * Lays the list out tall enough for every row.
     */
    static RecyclerView rows(RecyclerView list) {
        // A fixed 480×800 exact layout makes the rows children that can be clicked and scrolled;
        // the list is not laid out under Robolectric until then.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

}
