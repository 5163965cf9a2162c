/*
 * Fetches text and streams over HTTP with OkHttp, refusing empty or local URLs, offline state and
 * non-main packages. loadData and downloadStream both go through openStream, which on a failing
 * status retries once against a rewritten URL and returns a WInputStream holding the response.
 * getCachedResponse keeps a small in-memory map of text responses, and clearCache empties it. The
 * first usable response sets Logger.serverTimeOffset, and socket failures feed
 * NetworkErrorThrottle.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.obralix.ringtone.forphone.model.WInputStream;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    /**
     * Public and mutable; it is prepended to the http.agent system property to form the User-Agent
     * of each request built in openStream.
     */
    public static String userAgentPrefix = "TPcom/3.0 ";
    private static String userAgentHeader = "User-Agent";
    private static String acceptEncodingHeader = "Accept-Encoding";
    private static String contentEncodingHeader = "Content-Encoding";
    private static String acceptEncodingValue = "zip, deflate, sdch";
    private static String gzipEncoding = "gzip";

    /**
     * Maps a hash of the normalized URL to its response text; an entry of "" marks a load in
     * progress.
     */
    private static final SparseArray<String> loadCaches = new SparseArray<>();

    static {
        HttpURLConnection.setFollowRedirects(true);
    }

    /**
     * Status 203, or any status from 400 up, counts as a failure. With retry true, the response is
     * closed and at most one more call is made, with retry false, so the recursion stops there;
     * otherwise null is returned.
     */
    private static WInputStream openStream(String url, int networkTimeout, boolean retry) throws Exception {
        long benchmark = System.currentTimeMillis();
        OkHttpClient client = new OkHttpClient().newBuilder().followSslRedirects(true).followRedirects(true).connectTimeout(networkTimeout, TimeUnit.MILLISECONDS).readTimeout(networkTimeout, TimeUnit.MILLISECONDS).build();

        Request request = new Request.Builder().header(userAgentHeader, userAgentPrefix + System.getProperty("http.agent")).header(acceptEncodingHeader, acceptEncodingValue).url(url).build();
        Response response = client.newCall(request).execute();

        int responseCode = response.code();
        if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST || responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
            if (retry) {
                try {
                    response.close();
                } catch (Exception e) {
                }
                // A 203 is retried with gcm_id appended only when the two string resources match;
                // otherwise it falls through to null.
                if (responseCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                    Context context = MainApplication.getInstance().getApplicationContext();
                    if (context.getString(R.string.gcm_id).equalsIgnoreCase(context.getString(R.string.gcm_defaultSenderId))) {
                        url = url + "&gcm_id=" + context.getString(R.string.gcm_defaultSenderId);
                        return openStream(url, networkTimeout, false);
                    }
                } else {
                    // Other failures move to the URL from buildFallbackUrl; an empty result means
                    // there is no fallback, and null is returned.
                    url = buildFallbackUrl(url);

                    if (!TextUtils.isEmpty(url)) {
                        return openStream(url, networkTimeout, false);
                    }
                }
            }
            return null;
        }

        WInputStream wrapper;
        InputStream stream = response.body().byteStream();

        updateServerTime(response, url);
        Logger.logDebug("sendGetInputStream " + url + " "
                + (System.currentTimeMillis() - benchmark) + "ms");
        // Because the request sets Accept-Encoding itself, OkHttp leaves the body as sent, so a
        // gzip body is unwrapped here.
        if (gzipEncoding.equalsIgnoreCase(response.header(contentEncodingHeader))) {
            wrapper = new WInputStream(new GZIPInputStream(stream), response);

        } else {
            wrapper = new WInputStream(stream, response);
        }

        return wrapper;
    }


    public static String loadCached(String url) {
        return getCachedResponse(url);
    }

    /**
     * Returns "" for an empty or local URL, offline state, a failing status or most exceptions.
     * Returns null for a non-main package or a socket failure. isJsonFormat only decides whether
     * other exceptions go to Crashlytics.
     */
    public static String loadData(String url, boolean isJsonFormat) {
        if (TextUtils.isEmpty(url)
                || url.contains("/localhost")
                || url.contains("/127.0.0.1"))
            return "";
        Context context = MainApplication.getInstance().getApplicationContext();
        boolean isConnected = NetworkUtil.isNetworkAvailable(context);
        if (!isConnected) {
            return "";
        }

        WInputStream response = null;
        try {
            if (Logger.isMainPackage(MainApplication.getInstance())) {
                response = openStream(url, 15000, true);
            } else {
                return null;
            }
            if (response != null) {
                try {
                    return Logger.readStream(response.getInputStream());
                } finally {
                    // The finally block closes the wrapper even when reading throws, and that
                    // exception then reaches the catch below.
                    response.close();
                }
            }
        } catch (Exception e) {
            Logger.logError(e, "Load data from API error:" + url);
            String message = String.valueOf(e.getMessage());

            // Socket and unreachable-network errors count toward the throttle toast and return
            // null rather than "".
            if (e instanceof SocketException || message.contains("Network is unreachable")) {
                NetworkErrorThrottle.getInstance().recordError();
                return null;
            } else if (isJsonFormat) {
                Crashlytics.logException(new CountryAwareException("Load data from API error: " + url + " | \n", e));
            }
        }
        return "";
    }

    /**
     * Also drops the RingtoneService caches. System.gc is only a request.
     */
    public static void clearCache() {
        loadCaches.clear();
        RingtoneService.clearCaches();
        System.gc();
    }

    // Records the offset between the server clock and the device clock
    private static void updateServerTime(Response response, String url) {
        try {
            // Runs only while Logger.serverTimeOffset is still 0. URLs containing ".mp3" or ".jpg"
            // are skipped.
            if (Logger.serverTimeOffset == 0 &&
                    !url.contains(".mp3") &&
                    !url.contains(".jpg")) {
                Calendar calendar = Calendar.getInstance();
                // A missing or unparsable Date header ends in the catch below and is only logged.
                calendar.setTime(response.headers().getDate("Date"));

                long serverTime = calendar.getTimeInMillis();
                // Server times at or below this fixed cutoff leave the offset at 0, so a later
                // response tries again.
                if (serverTime <= 1560333889000L) return;

                long diffSeconds = (System.currentTimeMillis() - serverTime) / 1000;
                // Skews beyond 150 s are stored in milliseconds; for example, a device 200 s ahead
                // gives diffSeconds 200 and an offset of 200000. Smaller skews store 1, which
                // marks the offset as measured so later responses skip this block.
                if (diffSeconds > 150 || diffSeconds < -150) {
                    Logger.serverTimeOffset = diffSeconds * 1000;
                } else {
                    Logger.serverTimeOffset = 1;
                }
            }
        } catch (Exception e) {
            Logger.logError(e); }
    }


    /**
     * Uses a 60 s timeout and returns null for an empty or local URL, offline state, a non-main
     * package or any exception; the caller owns the returned stream and must close it.
     */
    public static WInputStream downloadStream(String url) {
        if (TextUtils.isEmpty(url)
                || url.contains("/localhost")
                || url.contains("/127.0.0.1"))
            return null;

        Context context = MainApplication.getInstance().getApplicationContext();
        boolean isConnected = NetworkUtil.isNetworkAvailable(context);
        if (!isConnected) {
            return null;
        }

        try {
            if (Logger.isMainPackage(MainApplication.getInstance())) {
                return openStream(url, 60000, true);
            }
            return null;
        } catch (Exception e) {
            Logger.logError(e, "Download mp3 error: " + url);
            String message = String.valueOf(e.getMessage());
            if (e instanceof SocketException || message.contains("Network is unreachable")) {
                NetworkErrorThrottle.getInstance().recordError();
            } else {
                // An unresolvable host also counts toward the throttle but, unlike socket errors,
                // is still reported to Crashlytics.
                if (message.contains("No address associated")) {
                    NetworkErrorThrottle.getInstance().recordError();
                }
                Crashlytics.logException(new CountryAwareException("Download mp3 error: " + url + " | \n", e));
                return null;
            }
        }
        return null;
    }

    public static String loadText(String url) {
        return loadData(url, true);
    }

    private static String getCachedResponse(String url) {
        // Text from "mobileid=" onward and the configured domain are removed before hashing, so
        // URLs differing only there share one entry; for example, domain + "/list?p=1&mobileid=7"
        // keys on the hash of "/list?p=1&".
        String id = url.indexOf("mobileid=") > 0 ? url.substring(0, url.indexOf("mobileid=")) : url;
        int key = id.replace(RequestConfig.getInstance().getDomain(), "").hashCode();
        if (loadCaches.indexOfKey(key) >= 0) {
            return loadCaches.get(key);
        }

        int cacheLimit = 20;
        // Above 20 entries, the first ten by index go. SparseArray orders by key, so these are the
        // lowest hashes, not the oldest. removeAtRange needs API 19, so older devices clear
        // everything.
        if (loadCaches.size() > cacheLimit) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                loadCaches.removeAtRange(0, cacheLimit / 2);
            } else {
                loadCaches.clear();
            }
        }

        // The placeholder makes a lookup of the same key during this load return "" instead of
        // fetching again; null or empty results are removed so the next call retries.
        loadCaches.put(key, "");
        String data = loadText(url);
        if (data == null || data.isEmpty()) {
            loadCaches.remove(key);
        } else {
            loadCaches.put(key, data);
        }

        return data;
    }

    // Rewrites a failed request to an alternative storage or API host
    private static String buildFallbackUrl(String str) {
        // For audio URLs already using formatDefault, the shared default switches to formatNew if
        // it was formatPopular, or to formatPopular otherwise. This change is global, and the new
        // value replaces the prefix up to /ringstorage/.
        if (str.contains("mp3")) {
            if (str.contains(RequestConfig.formatDefault)) {
                RequestConfig.formatDefault = RequestConfig.formatDefault.equalsIgnoreCase(RequestConfig.formatPopular) ?
                        RequestConfig.formatNew : RequestConfig.formatPopular;
            }

            return str.replace("/ringtonestorage/", "/ringstorage/")
                    .replaceFirst("(http.*)/ringstorage/", RequestConfig.formatDefault);
        } else if (str.contains("/rest/")) {
            // API URLs get formatFavorite in place of the prefix up to /rest/, plus &error=true;
            // any other URL yields "", meaning no fallback.
            return str.replaceFirst("(http.*)/rest/", RequestConfig.formatFavorite) + "&error=true";
        }
        return "";
    }

    /**
     * Counts network errors within a two-minute window through one lazily created shared instance.
     */
    static class NetworkErrorThrottle {

        private static NetworkErrorThrottle instance;

        int errorCount = 0;
        long lastErrorTime = 0L;

        private NetworkErrorThrottle() {
            this.lastErrorTime = System.currentTimeMillis();
            this.errorCount = 0;
        }

        public static NetworkErrorThrottle getInstance() {
            if (instance == null) {
                instance = new NetworkErrorThrottle();
            }
            return instance;
        }

        /**
         * A gap over 120000 ms since the window start resets the count first. The tenth error in a
         * window resets it again and posts NetworkToastTask to the main looper. For example, nine
         * errors, a three-minute pause and one more error leave the count at 1 with no toast.
         */
        public void recordError() {
            if (System.currentTimeMillis() - lastErrorTime > 120000) {
                this.lastErrorTime = System.currentTimeMillis();
                this.errorCount = 0;
            }

            this.errorCount++;
            if (this.errorCount == 10) {
                this.lastErrorTime = System.currentTimeMillis();
                this.errorCount = 0;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new NetworkToastTask(this));
            }
        }
    }
}
