/*
 * Tests of the rules the search jobs rest on, against the same local content server. They cover
 * how a deep link's path or extra becomes the search key handed from the splash screen to
 * StartActivity, and how a key is routed to a fixed feed, a collection by name or id, or a text
 * query. They also cover how an empty first page and an empty later page differ for paging, and
 * which keys on the search field start a search or return to trending. SearchJobsTest's helpers
 * drive the screen and wait for each search.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralix.ringtone.forphone.ui.RingAutoCompleteTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;

import static com.obralix.ringtone.forphone.SearchJobsTest.API;
import static com.obralix.ringtone.forphone.AppHost.fetch;
import static com.obralix.ringtone.forphone.AppHost.names;
import static com.obralix.ringtone.forphone.SearchJobsTest.run;
import static com.obralix.ringtone.forphone.SearchJobsTest.shown;
import static com.obralix.ringtone.forphone.SearchJobsTest.waitForSearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the search jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    @Test
    public void aDeepLinksPathGivesTheSearchKeyAndAnExtraKeyWins() {
        // Each pair is a link and the key it must give. Hyphens, underscores, plus signs, %20 and
        // a dot all become single spaces, and .html is dropped. top-news and top-downloads map to
        // feeds, and an unknown path section gives no key.
        String[][] links = {
                {"https://example.com/tim-kiem/love-story.html", "love story"},
                {"https://example.com/bai-hat/happy-birthday__song.html", "happy birthday song"},
                {"https://example.com/danh-muc/old+phone%20ring.mp3", "old phone ring mp3"},
                {"https://example.com/top-news", "topnew"},
                {"https://example.com/top-downloads", "topdown"},
                {"https://example.com/nhac/love.html", null},
        };
        for (String[] link : links) {
            // The link itself is the failure message, so a failing row can be told apart.
            assertEquals(link[0], link[1], keyHandedOn(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]))));
        }
        // An onSearchKey extra replaces the key taken from the path.
        assertEquals("christmas", keyHandedOn(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0][0]))
                .putExtra("onSearchKey", "christmas")));
    }

    private static String keyHandedOn(Intent intent) {
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = AppHost.start(intent);
        // Waits out the splash screen's 1.5 s before its next activity is read.
        AppHost.idle(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("onSearchKey");
    }

    @Test
    public void eachKeyIsRoutedToItsFeedOrCollectionElseToATextQuery() {
        int pageSize = Logger.pageSize;
        int pageLimit = RingtoneService.pageLimit;
        // Static settings, restored in finally. The text query below is expected at size=30, which
        // matches pageLimit.
        Logger.pageSize = 40;
        RingtoneService.pageLimit = 30;
        try {
            SearchActivity search = SearchJobsTest.openSearch();
            RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
            ((TextView) search.findViewById(R.id.edt_search)).setText("#");
            AppHost.waitUntil(() -> !RingtoneService.getCollections(false).isEmpty());

            // The topnew feed puts three local names before the server's new list.
            List<String> topnew = new ArrayList<>(Arrays.asList("Summer Vibes", "Gentle Chime", "Digital Beep"));
            topnew.addAll(names(fetch(API + "new").getAsJsonObject().get("data")));
            run(search, "topnew");
            assertEquals(topnew, shown(list));
            run(search, "newworldwide");
            assertEquals(names(fetch(API + "list?q=newworldwide&size=30").getAsJsonObject().get("data")), shown(list));
            // A collection key may be a name (Christmas gives 3102) or an id (#3105); without #,
            // the same word is a text query.
            run(search, "#Christmas");
            assertEquals(names(fetch(API + "collection?by=id&value=3102").getAsJsonObject().get("data")), shown(list));
            run(search, "#3105");
            assertEquals(names(fetch(API + "collection?by=id&value=3105").getAsJsonObject().get("data")), shown(list));
            run(search, "christmas");
            assertEquals(names(fetch(API + "list?q=christmas").getAsJsonObject().get("data")), shown(list));
        } finally {
            Logger.pageSize = pageSize;
            RingtoneService.pageLimit = pageLimit;
        }
    }

    @Test
    public void anEmptyFirstPageOnlyTellsSoWhileAnEmptyLaterPageEndsPaging() {
        SearchActivity search = SearchJobsTest.openSearch();
        SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.container_search);
        RecyclerView list = search.findViewById(R.id.listsearch_ringtone);
        ShadowToast.reset();
        run(search, "no such ringtone");
        assertEquals(search.getString(R.string.empty_result), ShadowToast.getTextOfLatestToast());
        // An empty first page only shows the toast; hasMore stays true.
        assertTrue(fragment.hasMore);

        // A listener of its own on the same fragment lets the test call onLoadMore directly with
        // chosen page numbers.
        LoadMoreScrollListener more = new LoadMoreScrollListener(fragment, (LinearLayoutManager) list.getLayoutManager());
        more.onLoadMore(1, 0, list);
        waitForSearch(search);
        assertEquals(2, SearchFragment.page);
        // An empty later page moves the page to 2 and turns hasMore off.
        assertFalse(fragment.hasMore);
        SearchFragment.SearchTask last = fragment.searchTask;
        more.onLoadMore(2, 0, list);
        // With hasMore off, a further load request starts no new task.
        assertSame(last, fragment.searchTask);
    }

    @Test
    public void enterOrTheImeSearchKeySearchesAndDeletingTheLastCharacterGoesBackToTrending() {
        SearchActivity search = SearchJobsTest.openSearch();
        SearchFragment fragment = (SearchFragment) search.getSupportFragmentManager().findFragmentById(R.id.container_search);
        RingAutoCompleteTextView input = search.findViewById(R.id.edt_search);

        input.setText("bell");
        input.requestFocus();
        ((ShadowViewRootImpl) Shadow.extract(input.getViewRootImpl())).callWindowFocusChanged(true);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The IME action's search is seen only after the looper runs; the Enter key below is
        // checked at once.
        AppHost.idle(Duration.ofMillis(100));
        assertEquals("bell", fragment.keyword);
        input.setText("piano");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("piano", fragment.keyword);

        input.setText("pi");
        // Delete with more than one character left, and any other key, leave the keyword
        // unchanged.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.setText("abc");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("piano", fragment.keyword);

        // Cleared so that the assertNotNull below proves a new trending load started.
        fragment.trendingTask = null;
        input.setText("p");
        // Delete on the last character clears the keyword and starts the trending load.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("", fragment.keyword);
        assertNotNull(fragment.trendingTask);
    }
}
