/*
 * Fetches ringtones, collections, keywords, notifications and app lists through labeled requests
 * built by RequestConfig, and parses them with Gson into ObjectJson wrappers. Text is fetched
 * either through the shared response cache or uncached. Both paths retry once, uncached, after an
 * exception. Several lists are kept in static fields and handed out as copies, so callers can
 * change their list without touching the cache. When the server returns nothing and full data is
 * enabled, some getters fall back to bundled DefaultDataLoader lists. The synchronized getters
 * lock on the class, so they never interleave with clearCaches. getRequestedRingtones,
 * getCollections and refreshCollections do not take that lock.
 */
package com.obralix.ringtone.forphone;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.App;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.Notify;
import com.obralix.ringtone.forphone.model.ObjectJson;
import com.obralix.ringtone.forphone.model.OriginStorage;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static gateway to the server lists. Each method catches its exceptions and logs them, then
 * returns an empty list, an empty string or null.
 */
public class RingtoneService {

    private static final String logTag = "com.obralix.ringtone.forphone.fa";
    /**
     * Page size for list queries, and the cap on the cached top and recent lists.
     */
    public static int pageLimit = 70;
    /**
     * Cache for getKeywords. clearCaches sets it to null, which getKeywords treats as empty.
     */
    private static List<Ringtone> keywords = new ArrayList<Ringtone>();

    /**
     * Null or empty means not loaded yet. getTopRingtones reloads on its next call.
     */
    private static List<Ringtone> topRingtones = null;
    /**
     * Null or empty means not loaded yet. getRecentRingtones reloads on its next call.
     */
    private static List<Ringtone> recentRingtones = null;
    /**
     * Null or empty means not loaded yet. getRequestedRingtones reloads on its next call.
     */
    private static List<Ringtone> requestedRingtones = null;

    /**
     * Starts empty and is only ever replaced, never changed in place, by loadCollections.
     */
    private static List<Collection> collections = new ArrayList<Collection>();
    /**
     * Null until the first getMoreApps call. An empty list also triggers a reload.
     */
    private static List<App> moreApps = null;

    /**
     * Returns elapsed milliseconds to connect and open the URL, or -1 on any failure. The stream
     * is closed unread, so no body transfer is timed.
     */
    public static long measureDownloadTime(String urlString) {
        long start;
        try {
            // Taken before the URL is parsed, so parsing, connecting and opening the stream all
            // count toward the result.
            start = System.currentTimeMillis();
            URL url = new URL(urlString);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Read timeout 1 s and connect timeout 2 s. A timeout lands in the catch, and the
            // result is -1.
            c.setReadTimeout(1000);
            c.setConnectTimeout(2000);
            c.connect();
            InputStream s = url.openStream();
            s.close();
            c.disconnect();
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            Logger.logError(e, "timeToGetFile: " + urlString);
            return -1;
        }
    }

    /**
     * With cached true the text goes through the shared response cache. Any exception triggers one
     * more uncached load. Returns "" when both attempts throw.
     */
    public static String fetchContent(LabeledItem item, boolean cached) {
        // Stays "" when both attempts throw.
        String loadText = "";
        try {
            if (cached) {
                loadText = NetworkUtils.loadCached(item.getLabel());
            } else {
                loadText = NetworkUtils.loadText(item.getLabel());
            }
        } catch (Exception e) {
            Logger.logError(e, logTag, "Exception");
            try {
                // The retry is always uncached, even when cached was true.
                loadText = NetworkUtils.loadText(item.getLabel());
            } catch (Exception e2) {
                Logger.logError(e2, logTag, "Exception");
            }
        }
        return loadText;
    }

    /**
     * Synchronized on the class, like the other cached getters, so concurrent calls run one at a
     * time.
     */
    public synchronized static List<Ringtone> getNewWorldwide(int page) {
        List<Ringtone> rings = queryRingtones("newworldwide", page, pageLimit);
        // Only page 1 falls back, and only when the server returned nothing and full data is
        // enabled. The HashSet drops duplicates but does not keep the bundled order.
        if (page == 1 && shouldUseFallback(rings)) {
            rings.addAll(new HashSet<>(DefaultDataLoader.getTopNew()));
        }
        return rings;
    }

    /**
     * True only for a null or empty list while the full-data preference is on.
     */
    private static boolean shouldUseFallback(List<?> rings) {
        return isListEmpty(rings) && Preferences.getInstance().isFullData();
    }

    public synchronized static List<Ringtone> getDownWorldwide(int page) {
        List<Ringtone> rings = queryRingtones("downworldwide", page, pageLimit);
        if (page == 1 && shouldUseFallback(rings)) {
            rings.addAll(new HashSet<>(DefaultDataLoader.getTopDownloads()));
        }
        return rings;
    }

    /**
     * A non-empty cache is returned as the shared instance, while a fresh load returns a copy.
     */
    public synchronized static List<Ringtone> getKeywords() {

        if (keywords != null && keywords.size() > 0) {
            return keywords;
        }
        // Reset before loading, so a failed load leaves an empty cache that the next call retries.
        keywords = new ArrayList<Ringtone>();
        try {
            Gson ringtoneGson = new Gson();
            String loadText = fetchCachedContent(RequestConfig.getInstance().newOptionRequest());
            if (!TextUtils.isEmpty(loadText)) {
                // The data is read as maps, and only the first entry's "keyword" value is used. A
                // non-string value makes the cast throw, and the catch keeps the empty cache.
                ObjectJson jsonObject = ringtoneGson.fromJson(loadText, ObjectJson.getType(Map.class));
                if (jsonObject.getData().size() > 0) {
                    // The first data entry's "keyword" field is comma-separated. For example
                    // "rock, pop" becomes two name-only ringtones, "rock" and "pop".
                    String temp = (String) ((Map<?, ?>) jsonObject.getData().get(0)).get("keyword");

                    if (temp != null) {
                        // Empty pieces in the middle still become entries. For example,
                        // "rock,,pop" gives names "rock", "" and "pop". Trailing empty pieces are
                        // dropped by split.
                        String[] keywordArr = temp.split(",");
                        for (int i = 0; i < keywordArr.length; i++) {
                            temp = keywordArr[i].trim();
                            keywords.add(Ringtone.newRingtone("", temp, ""));
                        }
                    }
                }
            }

            // The bundled statistics are returned without being cached, so the next call asks the
            // server again.
            if (keywords.isEmpty() && Preferences.getInstance().isFullData()) {
                return DefaultDataLoader.getStatistics();
            }
        } catch (Exception e) {
            Logger.logError(e, "getKeywords", "Exception");
        }
        // Returns a copy, so the caller's list is separate from the cache.
        return keywords != null ? copyList(keywords) : new ArrayList<Ringtone>();

    }

    /**
     * Known ring ids are sent with the report and filtered out of the result.
     */
    public static List<Notify> getNotifies(String status, Set<String> knownNotifyIds) {
        RequestConfig.ReportBuilder reportBuilder = RequestConfig.getInstance().newReportBuilder();
        // Only the status is set here; fetchNotifies fills in the tag, id and value.
        reportBuilder.withStatus(status);
        return fetchNotifies(reportBuilder, knownNotifyIds);
    }

    public static List<Ringtone> getSuggestions(String query, int page) {
        List<Ringtone> suggestions = new ArrayList<>();
        try {
            Gson mGson = new Gson();
            // Trimmed and form-encoded, so spaces become + in suggestions. encodeQuery, used by
            // the other requests, turns them into %20.
            RequestConfig.SuggestionRequest req = RequestConfig.getInstance().newSuggestionFactory().create(URLEncoder.encode(query.trim(), "UTF-8"));
            req.setPage(page);
            String loadText = fetchCachedContent(req);
            if (!TextUtils.isEmpty(loadText)) {
                ObjectJson jsonObject = mGson.fromJson(loadText, ObjectJson.getType(Ringtone.class));
                // A parse failure is caught, leaving the list empty. Unlike list queries,
                // suggestions are not marked online.
                suggestions.addAll(jsonObject.getData());
            }

        } catch (Exception e) {
            Logger.logError(e, "getSuggestion", "Exception");
        }
        return suggestions;
    }

    /**
     * Sends first and last open times, with the current device time when unset. The known ids are
     * joined by commas, e.g. {"a","b"} -> "a,b". Returns an empty list on any error.
     */
    public static List<Notify> fetchNotifies(RequestConfig.ReportBuilder reportBuilder, Set<String> knownNotifyIds) {
        String loadText;
        List<Notify> notifies = new ArrayList<Notify>();
        try {

            // Missing preference keys fall back to the current time in milliseconds, so the first
            // report still sends a value.
            String firstOpenTime = String.valueOf(Preferences.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String lastOpenTime = String.valueOf(Preferences.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));
            // The two open times travel in the report's tag and id fields.
            reportBuilder.withTag(firstOpenTime);
            reportBuilder.withId(lastOpenTime);
            // An empty set joins to "".
            reportBuilder.withValue(TextUtils.join(",", knownNotifyIds));
            RequestConfig.ReportRequest reportRequest = reportBuilder.getReport();
            // An empty label means there is nothing to request.
            if (!TextUtils.isEmpty(reportRequest.getLabel())) {

                // Bypasses the response cache, so every call reaches the server.
                loadText = fetchRawContent(reportRequest, false);
                if (!TextUtils.isEmpty(loadText)) {
                    Gson mGson = new Gson();
                    ObjectJson jsonObject = mGson.fromJson(loadText, ObjectJson.getType(Notify.class));
                    // An empty set skips the filter and keeps every entry.
                    if (!knownNotifyIds.isEmpty()) {
                        // Skip notifications whose ids are already known
                        Iterator<Notify> it = jsonObject.getData().iterator();
                        while (it.hasNext()) {
                            Notify notify = it.next();
                            // Matched by exact id string through Set.contains.
                            if (!knownNotifyIds.contains(notify.getId())) {
                                notifies.add(notify);
                            }
                        }
                    } else {
                        notifies.addAll(jsonObject.getData());
                    }
                }
            }
        } catch (Exception e) {
            Logger.logError(e, "getNotifies", "Exception");
        }
        return notifies;
    }

    /**
     * Every parsed ringtone is marked online. A failure partway through keeps the ringtones
     * already added.
     */
    private static List<Ringtone> fetchRingtones(LabeledItem request) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            Gson mGson = new Gson();
            String response = fetchCachedContent(request);
            // A null or empty response yields an empty list, not an exception.
            if (response != null && !response.isEmpty()) {
                ObjectJson jsonResponse = mGson.fromJson(response, ObjectJson.getType(Ringtone.class));
                for (Ringtone ring : (List<Ringtone>) jsonResponse.getData()) {
                    // The value returned by online(true) is what gets stored.
                    ringtones.add(ring.online(true));
                }
            }
        } catch (Exception e) {
            Logger.logError(e, logTag, "Exception");
        }
        return ringtones;
    }

    /**
     * A non-blank tag wins over collectionId. If both are blank the result is an empty list.
     */
    public static List<Ringtone> getRingtonesForQuery(String tag, String collectionId) {
        List<Ringtone> ringtones;
        // Logger.isBlank decides blankness for both arguments.
        if (Logger.isBlank(tag) && Logger.isBlank(collectionId)) {
            return new ArrayList<>();
        }
        if (!Logger.isBlank(tag)) {
            RequestConfig.SearchRequest searchRequest = RequestConfig.getInstance().newSearchRequest();
            searchRequest.setTag(tag);
            // Searched by tag through the same cached fetch as the other searches.
            ringtones = fetchRingtones(searchRequest);
        } else {
            // Reserved collection id prefixes map to the built-in lists
            if (collectionId.startsWith("5000")) {
                // These built-in lists keep their own order and skip the count sort below.
                return getRecentRingtones();
            }
            // Built-in top list, served from its own cache.
            if (collectionId.startsWith("6000")) {
                return getTopRingtones();
            }
            if (collectionId.startsWith("7000")) {
                // Always page 1 of the download list, with its fallback.
                return getDownWorldwide(1);
            }
            if (collectionId.startsWith("8000")) {
                return getNewWorldwide(1);
            }
            RequestConfig.SearchRequest searchRequest = RequestConfig.getInstance().newSearchRequest();
            searchRequest.setId(collectionId);
            // Any id without a reserved prefix is searched by collection id.
            ringtones = fetchRingtones(searchRequest);
        }
        // Highest count first, since reverse is false.
        Collections.sort(ringtones, new RingtoneCountComparator(false));
        return ringtones;
    }

    public static List<Ringtone> queryRingtones(String query, int page, int limit) {
        // The query is trimmed and percent-encoded with spaces as %20.
        RequestConfig.ListRequest listRequest = RequestConfig.getInstance().newListFactory().create(encodeQuery(query.trim()));
        // Page and page size go on the request, so the server pages the results. Each page is
        // cached separately, by its label.
        listRequest.setPage(page);
        listRequest.setPageSize(limit);
        return fetchRingtones(listRequest);
    }

    /**
     * The response text is discarded.
     */
    public static void sendRequest(String content, String email, String source) {
        // The content and email are trimmed and percent-encoded, while the source is passed raw as
        // the mode.
        RequestConfig.ExistsRequest request = RequestConfig.getInstance().newExistsRequest(encodeQuery(content));
        request.setValue(encodeQuery(email));
        request.setMode(source);
        // Uncached, so a repeat of the same request still reaches the server.
        fetchContent(request, false);
    }

    /**
     * Loads only when refresh is true and the cache is empty; otherwise returns a copy of the
     * cached collections.
     */
    public static List<Collection> getCollections(boolean refresh) {
        return loadCollections(false, refresh);
    }

    private static List<Collection> loadCollections(boolean fetchAll, boolean refresh) {
        // With fetchAll, the fetch always happens and uses enableAll, and the result bypasses the
        // cache. Without it, a fetch needs refresh and an empty cache.
        if (refresh && (isListEmpty(collections) || fetchAll)) {
            List<Collection> newCollections = new ArrayList<>();
            try {
                Gson mGson = new Gson();
                RequestConfig.SearchRequest request = RequestConfig.getInstance().newSearchRequest();
                if (fetchAll) {
                    // Adds the all-collections option to the search.
                    request.enableAll();
                }
                // Goes through the response cache even when refreshing, so it may get cached text.
                String response = fetchCachedContent(request);
                if (!TextUtils.isEmpty(response)) {
                    ObjectJson jsonObject = mGson.fromJson(response, ObjectJson.getType(Collection.class));
                    newCollections.addAll(jsonObject.getData());
                }
            } catch (Exception e) {
                Logger.logError(e, logTag, "Exception");
            }
            if (fetchAll) {
                // Returned as is, without copying, because the cache never holds this list.
                return newCollections;
            }
            // A failed load stores an empty list, so the next refreshing call tries again.
            collections = newCollections;
        }
        // collections is never null here: it starts as an empty list and is only replaced by a
        // non-null one.
        return new ArrayList<>(collections);
    }

    private static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    private static String fetchCachedContent(LabeledItem labeledItem) {
        return fetchContent(labeledItem, true);
    }

    /**
     * Only these three lists are cleared; moreApps, requestedRingtones and collections stay. It
     * waits for a getTopRingtones or getRecentRingtones load under way.
     */
    public static synchronized void clearCaches() {
        keywords = null;
        topRingtones = null;
        recentRingtones = null;
    }

    /**
     * Uncached load with one retry on exception. It may still return null, because loadData
     * returns null for some network errors.
     */
    public static String fetchRawContent(LabeledItem labeledItem, boolean isJsonFormat) {
        // Delegates using the item's label as the URL.
        return fetchRawContent(labeledItem.getLabel(), isJsonFormat);
    }

    public static String fetchRawContent(String url, boolean isJsonFormat) {
        String response = "";
        try {

            // isJsonFormat is passed straight to NetworkUtils.loadData, unchanged.
            response = NetworkUtils.loadData(url, isJsonFormat);
        } catch (Exception e) {
            Logger.logError(e, logTag, "Exception");
            try {
                // One uncached retry. A second exception leaves "", or a null that the first call
                // returned.
                response = NetworkUtils.loadData(url, isJsonFormat);
            } catch (Exception e2) {
                Logger.logError(e2, logTag, "Exception");
            }
        }
        return response;
    }

    /**
     * Spaces become %20 rather than +, e.g. "my song" -> "my%20song". If encoding throws, the raw
     * untrimmed string is returned.
     */
    private static String encodeQuery(String str) {
        try {
            // Only spaces are rewritten. A literal plus is encoded first, so "a+b" becomes "a%2Bb"
            // and stays that way.
            return URLEncoder.encode(str.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Same as getCollections(true).
     */
    public static List<Collection> getCollectionsCached() {
        // Loads only if the cache is empty; otherwise it copies the cache.
        return loadCollections(false, true);
    }

    private static List<Ringtone> copyList(List<Ringtone> list){
        return new ArrayList<Ringtone>(list);
    }

    /**
     * Loaded once and then served as a copy. An empty or failed load is retried on the next call.
     */
    public synchronized static List<App> getMoreApps() {
        try {
            // Reset before loading, so a failed or empty load leaves an empty list and the next
            // call tries again.
            if (moreApps == null || moreApps.size() == 0) {
                moreApps = new ArrayList<App>();
                // Loaded uncached and without the retry that fetchContent does.
                String loadText = NetworkUtils.loadText(RequestConfig.getInstance().newListKeyRequest().getLabel());

                if (loadText != null && loadText.length() > 0) {
                    Gson ringtoneGson = new Gson();
                    ObjectJson jsonObject = ringtoneGson.fromJson(loadText, ObjectJson.getType(App.class));
                    moreApps.addAll(jsonObject.getData());
                    k.a.a.b.b_2.a(loadText);
                }
            }
        } catch (Exception e) {
            // The request label is built again just for the log message.
            Logger.logError(e, "getMoreApps", "Exception: " + RequestConfig.getInstance().newListKeyRequest().getLabel());
        }
        // moreApps is non-null here: either it already held apps, or it was replaced by a new list
        // before loading.
        return new ArrayList<App>(moreApps);
    }

    /**
     * Always refetches all collections and leaves the cache unchanged.
     */
    public static List<Collection> refreshCollections() {
        return loadCollections(true, true);
    }

    /**
     * Returns null when the text is empty or loading or parsing throws.
     */
    public static OriginStorage getOriginStorage() {
        try {
            // The URL comes from RequestConfig.getKey() and is loaded uncached. Each call goes to
            // the server, with nothing kept.
            String loadText = NetworkUtils.loadData(RequestConfig.getInstance().getKey(), false);
            if (!TextUtils.isEmpty(loadText)) {
                Gson gsonObject = new Gson();
                return gsonObject.fromJson(loadText, OriginStorage.getType());
            }
        } catch (Exception e) {
            Logger.logError(e, "getOriginStorage");
        }
        return null;
    }

    public static void startWorker() {
        // Starts a new thread on every call, and nothing here stops repeated calls from running
        // several at once.
        new CollectionLoaderThread().start();

    }

    /**
     * Cached after the first non-empty load, with each ringtone flagged as requested. Errors are
     * ignored and an empty list is returned.
     */
    public static List<Ringtone> getRequestedRingtones() {
        List<Ringtone> ringtones = null;
        try {

            // This method is not synchronized, so two concurrent calls can both see an empty cache
            // and both fetch.
            if (RingtoneService.isListEmpty(requestedRingtones)) {
                ringtones = RingtoneService.fetchRingtones(RequestConfig.getInstance().newServerRequest());
                requestedRingtones = new ArrayList<Ringtone>();
                for (Ringtone ringtone : ringtones) {
                    // The value returned by setRequestedRing(true) is what gets cached.
                    requestedRingtones.add(ringtone.setRequestedRing(true));
                }
            }
        } catch (Exception e) {
        }
        // Makes sure the copy below gets a non-null list, even after an exception.
        if (isListEmpty(requestedRingtones)) {
            requestedRingtones = new ArrayList<Ringtone>();
        }

        return copyList(requestedRingtones);
    }

    /**
     * Cached and capped at pageLimit, e.g. 100 fetched keeps the first 70. The bundled fallback is
     * returned uncached.
     */
    public static synchronized List<Ringtone> getTopRingtones() {

        if (isListEmpty(topRingtones)) {

            // Stored before the cap and fallback checks. An empty fetch leaves an empty cache, so
            // the next call fetches again.
            topRingtones = RingtoneService.fetchRingtones(RequestConfig.getInstance().newFeedbackRequest());

            if (topRingtones.size() > pageLimit) {
                // subList is a view of the fetched list; copyList gives callers their own list.
                topRingtones = topRingtones.subList(0, pageLimit);
            }

            if (shouldUseFallback(topRingtones)) {
                return DefaultDataLoader.getTopDownloads();
            }
        }
        return copyList(topRingtones);
    }

    /**
     * Same caching, cap and fallback as getTopRingtones, using the support request and the bundled
     * new list.
     */
    public static synchronized List<Ringtone> getRecentRingtones() {

        if (isListEmpty(recentRingtones)) {

            // The cache is assigned the same way as the top list, so an empty fetch is retried on
            // the next call.
            recentRingtones = RingtoneService.fetchRingtones(RequestConfig.getInstance().newSupportRequest());

            if (recentRingtones.size() > pageLimit) {
                // For example, 100 fetched becomes the first 70, as with the top list.
                recentRingtones = recentRingtones.subList(0, pageLimit);
            }

            if (shouldUseFallback(recentRingtones)) {
                // Also uncached, so the server is asked again next time.
                return DefaultDataLoader.getTopNew();
            }
        }
        return copyList(recentRingtones);
    }

    /**
     * Orders by count parsed as an integer: descending by default, ascending when reverse is true.
     * A missing or non-numeric count counts as 0.
     */
    public static class RingtoneCountComparator implements Comparator<Ringtone> {
        /**
         * Chosen at construction. getRingtonesForQuery passes false and gets the highest counts
         * first.
         */
        private boolean reverse;

        public RingtoneCountComparator(boolean reverse) {
            this.reverse = reverse;
        }

        public int compare(Ringtone model, Ringtone model2) throws ClassCastException {
            Integer int1 = parseCount(model);
            Integer int2 = parseCount(model2);
            if (this.reverse) {
                // For example, counts "5" and "12": with reverse true, 5 comes first; with reverse
                // false, 12 comes first.
                return int1.compareTo(int2);
            }
            return int2.compareTo(int1);
        }

        private static Integer parseCount(Ringtone model) {
            try {
                // Values such as null, "" or "1.5k" become 0. The failure is logged on every
                // comparison that meets them, so one bad count can be logged many times during a
                // single sort.
                return Integer.parseInt(model.getCount());
            } catch (Exception e) {
                Logger.logError(e);
                return 0;
            }
        }
    }
}
