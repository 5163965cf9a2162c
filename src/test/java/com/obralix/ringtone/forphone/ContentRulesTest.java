/*
 * Checks the rules under the content loaders directly rather than through screens. These cover
 * paging, count ordering, how storage and server addresses are built, which default set and
 * bundled lists a country gets, the full-data switch and the response cache key. Several tests
 * change static fields of Logger and RequestConfig, so they save them first and put them back in a
 * finally block. This keeps later tests on the app's own values. Every test first waits for the
 * app's start-up load.
 */
package com.obralix.ringtone.forphone;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.CommonInfo;
import com.obralix.ringtone.forphone.model.Ringtone;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import server.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the content jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
    private static final String API = AppHost.SERVER + "/ringtonegz/";

    @BeforeClass
    public static void startServer() {
        ContentServer.ensureStarted();
    }

    /**
     * The app's own start-up load runs first, so the tests don't race it.
     */
    @Before
    public void waitForStartUpLoad() {
        AppHost.waitUntil(() -> !Preferences.getInstance().getString("collection_cache_data", "").isEmpty());
    }

    @Test
    public void pagesComeWholeThenTheRestThenNothingAndTheServersPagesEndEmpty() {
        // pageSize is a shared static, so it is saved here and restored in finally for the other
        // tests.
        int pageSize = Logger.pageSize;
        Logger.pageSize = 10;
        try {
            List<Integer> items = new ArrayList<>();
            for (int i = 0; i < 25; i++) {
                items.add(i);
            }
            PagedList<Integer> pages = new PagedList<>(items);
            // With 25 items and a page size of 10, the pages are items 0 to 9, then 10 to 19, then
            // the last 5. After that hasNext is false and a further load gives an empty list.
            assertEquals(items.subList(0, 10), pages.loadNextPage());
            assertEquals(items.subList(10, 20), pages.loadNextPage());
            assertTrue(pages.hasNext());
            assertEquals(items.subList(20, 25), pages.loadNextPage());
            assertFalse(pages.hasNext());
            assertTrue(pages.loadNextPage().isEmpty());

            // A page size of 0 turns paging off: the whole list at once.
            Logger.pageSize = 0;
            PagedList<Integer> unpaged = new PagedList<>(items);
            assertEquals(items, unpaged.loadNextPage());
            assertFalse(unpaged.hasNext());
        } finally {
            Logger.pageSize = pageSize;
        }
        // Server-side paging: the downworldwide query returns 36 items, while the same query with
        // 2 in place of 1 comes back empty; love returns 6.
        assertEquals(36, RingtoneService.queryRingtones("downworldwide", 1, 0).size());
        assertTrue(RingtoneService.queryRingtones("downworldwide", 2, 0).isEmpty());
        assertEquals(6, RingtoneService.queryRingtones("love", 1, 0).size());
    }

    @Test
    public void aCollectionsRingtonesGoHighestCountFirstAndAMissingCountCountsAsNought() {
        List<Ringtone> ringtones = new ArrayList<>();
        for (String count : new String[]{"5", "x", "9", "", "12"}) {
            // The ringtones are built from JSON so count stays a string, including the unparsable
            // "x" and the empty one. The name repeats the count, so the resulting order can be
            // read by name.
            ringtones.add(new Gson().fromJson("{\"name\": \"" + count + "\", \"count\": \"" + count + "\"}", Ringtone.class));
        }
        Collections.sort(ringtones, new RingtoneService.RingtoneCountComparator(false));
        // Sorted by numeric count, highest first: "x" and "" both count as 0 and stay in input
        // order after 5, which the stability of Collections.sort guarantees.
        assertEquals(Arrays.asList("12", "9", "5", "x", ""), AppHost.names(ringtones));
    }

    /**
     * A coordinator's storage base gets the country as a folder of its own; the fastest-host check
     * points only the storage path at a storage host.
     */
    @Test
    public void theStorageBaseTakesTheCountryAsAFolderAndOnlyServerHostsBecomeTheServerPath() {
        RequestConfig config = RequestConfig.getInstance();
        String domain = RequestConfig.domain;
        String popular = RequestConfig.formatPopular;
        String storage = RequestConfig.formatDefault;
        String server = RequestConfig.formatFavorite;
        // Every static the test touches, including the singleton instance, is saved here and
        // restored in finally.
        CommonInfo commonInfo = Logger.commonInfo;
        try {
            CommonInfo coordinator = new CommonInfo().setStorage(AppHost.SERVER + "/base").setCoordinator(true);
            // A coordinator base of SERVER/base with country "us" gives
            // SERVER/base/us/ringstorage/ as the storage path.
            assertEquals(AppHost.SERVER + "/base/us/ringstorage/", RequestConfig.create(coordinator, "en", "us").getStorage("a.mp3"));

            // With a checkStorage entry of OT followed by the mirror address, running the checker
            // moves formatDefault, the storage path, to the mirror and leaves formatFavorite
            // unchanged.
            Logger.commonInfo = new Gson().fromJson("{\"checkStorage\": \"OT:" + AppHost.SERVER + "/mirror\"}", CommonInfo.class);
            new UrlChecker().run();
            assertEquals(AppHost.SERVER + "/mirror/ringstorage/", RequestConfig.formatDefault);
            assertEquals(server, RequestConfig.formatFavorite);
        } finally {
            // The singleton is put back by reflection, so later tests see the same RequestConfig
            // object they had before.
            ReflectionHelpers.setStaticField(RequestConfig.class, "instance", config);
            RequestConfig.domain = domain;
            RequestConfig.formatPopular = popular;
            RequestConfig.formatDefault = storage;
            RequestConfig.formatFavorite = server;
            Logger.commonInfo = commonInfo;
        }
    }

    @Test
    public void theDefaultSetIsTheCountrysOwnElseTheOtSet() {
        MainApplication app = MainApplication.getInstance();
        // The config text is fetched once and parsed again for each country inside defaultSetFor.
        String config = NetworkUtils.loadText(AppHost.SERVER + "/config.json");

        // DE gets its own four-ringtone set and stores page id 3; US gets the twelve-ringtone OT
        // set, starting with Love Story Piano, and page id 0.
        assertEquals(Arrays.asList("Snowfall Bells", "Soft Piano Morning", "Bird Song Sunrise", "Electro Pulse"),
                defaultSetFor(app, config, "DE"));
        assertEquals("3", Preferences.getInstance().getString("defaultPageId", ""));
        List<String> otSet = defaultSetFor(app, config, "US");
        assertEquals(12, otSet.size());
        assertEquals("Love Story Piano", otSet.get(0));
        assertEquals("0", Preferences.getInstance().getString("defaultPageId", ""));
    }

    private static List<String> defaultSetFor(MainApplication app, String config, String country) {
        Preferences.getInstance().put("setting_country", country);
        // Emptying the stored default cache, and nulling Logger.onlineRingtones after the refresh,
        // make getOnlineRingtones rebuild from the newly stored set instead of returning the
        // previous country's.
        Preferences.getDefault(app).putStringSet("DEFAULT_ONLINE_CACHE_DATA", new HashSet<>());
        assertTrue(MainApplication.refreshDefaultData(app, MainApplication.parseCommonInfo(config)));
        Logger.onlineRingtones = null;
        List<String> names = new ArrayList<>();
        for (Ringtone ringtone : Logger.getOnlineRingtones(app)) {
            names.add(ringtone.getName());
        }
        return names;
    }

    @Test
    public void theBundledListsTakeTheCountrysLineElseTheOtLineWhenTheServerGivesNothing() {
        String formatSupport = RequestConfig.formatSupport;
        // Points the recent-list query at a search that matches nothing, so the bundled lists must
        // be used; clearCaches keeps an earlier server answer from being reused.
        RequestConfig.formatSupport = "rest/list?type=ringtones&q=nothing-matches&lc=%s&from=0&size=40&mobileid=%s%s";
        try {
            Preferences.getInstance().put("setting_country", "US");
            RingtoneService.clearCaches();
            assertEquals(Arrays.asList("Night Drive", "Bird Song", "Summer Vibes"), AppHost.names(RingtoneService.getRecentRingtones()));
            Preferences.getInstance().put("setting_country", "BE");
            // No cache is cleared between the US and BE calls, yet the lists differ, so the
            // bundled list is picked on each call from the current country.
            assertEquals(Arrays.asList("Summer Vibes", "Gentle Chime", "Digital Beep"), AppHost.names(RingtoneService.getRecentRingtones()));
        } finally {
            RequestConfig.formatSupport = formatSupport;
            RingtoneService.clearCaches();
        }
        // Top downloads come from DefaultDataLoader's bundled list and are checked after
        // formatSupport has been restored.
        assertEquals(Arrays.asList("Happy Birthday", "Old Phone", "Soft Bell"), AppHost.names(DefaultDataLoader.getTopDownloads()));
    }

    @Test
    public void theFullDataSwitchMovesToTheConfiguredServerAndDropsTheOnlineList() {
        Preferences preferences = Preferences.getInstance();
        // Starts with full data off and a configured server under API + "full/"; while off,
        // getServer still gives RequestConfig.domain.
        preferences.put("getfulldata", false).put("setting_server", API + "full/").clearCache();
        assertEquals(RequestConfig.domain, preferences.getServer());
        // Builds the online list so there is one for the switch to drop.
        Logger.getOnlineRingtones(RuntimeEnvironment.getApplication());

        // onFinish is called directly instead of letting the timer run out.
        new FullDataCountDownTimer(null, 1000, 1000, preferences).onFinish();

        assertTrue(preferences.isFullData());
        assertEquals(API + "full/", RequestConfig.getInstance().getDomain());
        assertNull(Logger.onlineRingtones);
    }

    @Test
    public void listAnswersAreCachedByTheirAddressBeforeTheDeviceKey() {
        String click = API + "rest/click?id=cache-check&lc=en_OT&mobileid=";
        // The two addresses differ only after mobileid=, and the server logs a single click, so
        // the second call was answered from the cache keyed on the part before the device key.
        // After clearCache, a third call reaches the server again.
        NetworkUtils.loadCached(click + "first");
        NetworkUtils.loadCached(click + "second");
        assertEquals(1, Collections.frequency(ContentServer.submissions(), "click id=cache-check"));

        NetworkUtils.clearCache();
        NetworkUtils.loadCached(click + "third");
        assertEquals(2, Collections.frequency(ContentServer.submissions(), "click id=cache-check"));
    }

}
