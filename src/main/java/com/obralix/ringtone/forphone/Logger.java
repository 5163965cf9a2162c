/*
 * Shared static helpers and app-wide state: logging wrappers, small text and list utilities,
 * loading of the RequestConfig URL patterns, and the ringtone lists kept as sets of JSON strings
 * in Preferences. The online and downloaded lists are parsed on first access and held in static
 * fields. resetCache or deleteRingtone sets them back to null, so the next getter parses them
 * again. Favorites are parsed from preferences on every call instead of being cached. The daily
 * download counter is read once, changed in memory and written back by saveCounterOnce, while
 * getRingtoneFile downloads or copies a ringtone into a public folder.
 */
package com.obralix.ringtone.forphone;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Collection;
import com.obralix.ringtone.forphone.model.CommonInfo;
import com.obralix.ringtone.forphone.model.Ringtone;
import com.obralix.ringtone.forphone.model.WInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * App-wide helpers and shared state: logging, the cached ringtone lists, favorites, counters,
 * and the start-up configuration.
 */
public class Logger {
    /**
     * Fallback tag for logError when the caller passes an empty tag, and the only tag logDebug
     * uses.
     */
    private static final String TAG = "Ringtones";
    /**
     * Preference key of the string set of favorite ringtones, each stored as JSON.
     */
    private static final String FAVORITE_KEY = "cached_data_favorite";
    private static final String COUNTER_KEY = "ringtone_counter";

    /** Only handed to the metrics client when no "endpoint_key" is stored. */
    public static String DEFAULT_ENDPOINT = "";
    public static String appId = "";
    public static String defaultAppId = "";
    public static CommonInfo commonInfo;
    /** Server clock offset in ms; 0 = not measured yet, 1 = within tolerance. */
    public static long serverTimeOffset = 0;
    public static int debugTouchCount = 0;
    /**
     * Switches logDebug output on; the "atlc" system property does the same.
     */
    public static boolean debugMode = false;
    /** Maximum number of rows on the home list. */
    public static int maxHomeListSize = 100;
    /**
     * null means not parsed yet; getOnlineRingtones fills it and resetCache clears it.
     */
    public static List<Ringtone> onlineRingtones;
    /**
     * null means not parsed yet; getDownloadedRingtones fills it, and resetCache and
     * deleteRingtone clear it.
     */
    public static List<Ringtone> downloadedRingtones;
    /**
     * Gives the eight-digit day string that getRingtoneCounter compares with the stored "TODAY"
     * value.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static int pageSize = 20;
    public static boolean remoteConfigEnabled = false;

    /** Inline plays since the last reset, kept in memory only. */
    private static int inlinePlayCount = 0;
    /** Downloads today; -1 until read from the preferences. */
    private static int ringtoneCounter = -1;
    /**
     * Last count read from or written to preferences, so saveCounterOnce can skip a write when
     * nothing changed; -1 until the first read.
     */
    private static int savedCounter = -1;

    public static void logError(Throwable e) {
        logError(e, TAG, "");
    }

    public static void logError(Throwable e, String message) {
        logError(e, TAG, message);
    }

    public static void logError(Throwable e, String tag, String message) {
        // The try makes sure logging can never throw into the caller. String.valueOf turns a null
        // message into the text "null".
        try {
            Log.e(TextUtils.isEmpty(tag) ? TAG : tag, String.valueOf(message), e);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Debug log, written only in debug mode (see BaseActivity) or with the "atlc" property set.
     */
    public static void logDebug(String... messages) {
        try {
            // A system property can switch logging on without debugMode, e.g. on a test device.
            if (debugMode || "true".equals(System.getProperty("atlc"))) {
                Log.d(TAG, TextUtils.join(" ", messages));
            }
        } catch (Throwable ignored) {
        }
    }

    public static boolean isBlank(String text) {
        // Whitespace-only text counts as blank, so "  " is treated the same as null.
        return text == null || text.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns a shuffled copy, so each call gives a fresh order and the source list is untouched.
     */
    public static <T> List<T> pickRandom(List<T> items) {
        // Shuffling a copy leaves the caller's list, which may be a shared cache, in its original
        // order.
        List<T> copy = new ArrayList<>(items);
        Collections.shuffle(copy);
        return copy;
    }

    /**
     * Remote Config key for the given base name, e.g. "configs" gives "configs_android".
     */
    public static String buildRemoteConfigKey(Context context, String base) {
        return base + "_android";
    }

    /**
     * Tail appended to every API URL right after the device key. This app sends none.
     */
    public static String readCacheData(Context context) {
        return "";
    }

    /**
     * Query fragment for the default-info URL. This app sends none.
     */
    public static String getSearchUrlSlice() {
        return "";
    }

    public static String readStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Collects every chunk before decoding, so a UTF-8 character split across two reads is
        // still decoded correctly. The stream is not closed here and stays the caller's to close.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toString("UTF-8");
    }

    public static File ensureDirectories(File parent, String name) {
        File dir = new File(parent, name);
        // The File is returned even when mkdirs fails, so a caller that needs the directory must
        // check that it exists.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean isMainPackage(Context context) {
        // Compares with a fixed package name, so a build under any other application id gets
        // false.
        return "com.obralix.ringtone.forphone".equals(context.getPackageName());
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // On Android 8.0 and later getRunningServices lists only the caller's own services, which
        // is enough for checking this app's own service classes.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8.0 (API 26). Creating a channel that
        // already exists only updates its name, so repeated calls are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("newring2020_notify_channel",
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    public static void fetchRemoteConfig(Activity activity) {
        // Binding the listener to the activity drops the callback once the activity stops, so
        // ConfigFetchListener never runs for a destroyed screen.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(activity, new ConfigFetchListener(activity));
    }

    /**
     * Fills the URL patterns of RequestConfig and its domain from res/raw/request_config (Java
     * properties, key = field name). Fields without a key keep their value; errors are logged.
     */
    public static void initConfig(Context context) {
        try {
            if (context == null) {
                // Callers may pass null, e.g. before any activity exists; the application instance
                // is used instead.
                context = MainApplication.getInstance();
            }
            Properties properties = new Properties();
            InputStream in = context.getResources().openRawResource(R.raw.request_config);
            try {
                // Reads through a UTF-8 reader because Properties.load on a raw stream would
                // decode the file as ISO-8859-1.
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                // Closed in finally so the resource is released even when load throws.
                in.close();
            }
            for (Field field : RequestConfig.class.getDeclaredFields()) {
                // Only static String fields whose name is a key are set. For example, a line
                // "formatTrack=..." sets RequestConfig.formatTrack, and instance fields are left
                // alone.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && properties.containsKey(field.getName())) {
                    // Needed for fields that are not public, such as the package-private domain.
                    field.setAccessible(true);
                    field.set(null, properties.getProperty(field.getName()));
                }
            }
        } catch (Exception e) {
            logError(e, TAG, "initConfig");
        }
    }

    /**
     * Reads the delay setting saved from the server config. Nothing in the app defines how it is
     * applied, so it is only read and logged.
     */
    public static void loadDelayConfig() {
        String delayConfig = Preferences.getInstance().getStringOrEmpty("delay_config_key");
        logDebug("delay config: " + delayConfig);
    }

    public static void startUrlCheck() {
        // Each call starts a new background thread, and nothing stops two checks from running at
        // the same time.
        new Thread(new UrlChecker()).start();
    }

    /**
     * Candidate hosts for a country. spec holds entries separated by ';', each
     * "COUNTRY:host,host" (the first ':' ends the country), e.g.
     * "US:http://a,http://b;OT:http://c". The country's entry wins, otherwise the "OT" entry;
     * with neither the list is empty.
     */
    public static List<String> getCheckUrls(String country, String spec) {
        List<String> urls = new ArrayList<>();
        if (isBlank(spec)) {
            return urls;
        }
        String hosts = null;
        for (String entry : spec.split(";")) {
            int colon = entry.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String key = entry.substring(0, colon).trim();
            // Matching ignores case, so "us" selects the "US" entry. The break makes an exact
            // country entry win even when an "OT" entry came before it. A null country never
            // matches, so only "OT" can apply.
            if (key.equalsIgnoreCase(country)) {
                hosts = entry.substring(colon + 1);
                break;
            }
            if (hosts == null && key.equalsIgnoreCase("OT")) {
                hosts = entry.substring(colon + 1);
            }
        }
        if (hosts != null) {
            for (String host : hosts.split(",")) {
                // Drops the empty pieces that ",," or a trailing comma would produce.
                if (!isBlank(host)) {
                    urls.add(host.trim());
                }
            }
        }
        return urls;
    }

    /**
     * Collections saved by MainApplication.cacheCollections, empty when none are saved.
     */
    public static List<Collection> getCollections() {
        try {
            String data = Preferences.getInstance().getStringOrEmpty("collection_cache_data");
            if (!isBlank(data)) {
                // Gson gives null for the JSON text "null", which the next check turns into an
                // empty list. Malformed JSON throws, is logged, and also gives an empty list.
                List<Collection> collections = new Gson().fromJson(data, Collection.getListType());
                if (collections != null) {
                    return collections;
                }
            }
        } catch (Exception e) {
            logError(e, TAG, "getCollections");
        }
        return new ArrayList<>();
    }

    /**
     * Default online list, rebuilt from the "defaultData" set when the cache was cleared.
     */
    public static synchronized List<Ringtone> getOnlineRingtones(Context context) {
        // synchronized, so two threads cannot both parse and replace the cache. The cached list
        // itself is returned, so changes a caller makes to it are seen by every later caller.
        if (onlineRingtones == null) {
            List<Ringtone> ringtones = parseRingtones(
                    Preferences.getDefault(context).getStringSetOrEmpty("DEFAULT_ONLINE_CACHE_DATA"));
            for (Ringtone ringtone : ringtones) {
                // Forces the online flag, whatever flag the stored JSON carries.
                ringtone.online(true);
            }
            onlineRingtones = ringtones;
        }
        return onlineRingtones;
    }

    /**
     * Downloaded ringtones, rebuilt from "cached_data_down" when the cache was cleared.
     */
    public static synchronized List<Ringtone> getDownloadedRingtones() {
        if (downloadedRingtones == null) {
            List<Ringtone> ringtones = parseRingtones(
                    Preferences.getInstance().getStringSetOrEmpty("cached_data_down"));
            for (Ringtone ringtone : ringtones) {
                // Entries in the downloaded set are always treated as local files.
                ringtone.online(false);
            }
            downloadedRingtones = ringtones;
        }
        return downloadedRingtones;
    }

    public static List<Ringtone> getFavorites(Context context) {
        // Parsed again on each call, so it reflects the latest toggleFavorite without any cache to
        // clear. The list is in stored index order.
        List<Ringtone> favorites = parseRingtones(Preferences.getInstance().getStringSetOrEmpty(FAVORITE_KEY));
        for (Ringtone ringtone : favorites) {
            ringtone.favorite(true);
        }
        return favorites;
    }

    public static boolean isFavorite(Context context, Ringtone ringtone) {
        // Matches by id only, so a ringtone counts as a favorite when any stored favorite has the
        // same id.
        return getFavoriteIds().contains(ringtone.getId());
    }

    /**
     * Adds the ringtone to the favorites or removes it. Returns true when it is now a favorite.
     */
    public static synchronized boolean toggleFavorite(Context context, Ringtone ringtone) {
        Preferences preferences = Preferences.getInstance();
        Set<String> stored = preferences.getStringSetOrEmpty(FAVORITE_KEY);
        boolean removed = false;
        Iterator<String> iterator = stored.iterator();
        while (iterator.hasNext()) {
            Ringtone item = parseRingtone(iterator.next());
            // Uses Ringtone.equals and removes every matching stored entry, so duplicates are all
            // dropped in a single toggle.
            if (item != null && item.equals(ringtone)) {
                iterator.remove();
                removed = true;
            }
        }
        if (!removed) {
            // Stores a clone, so the caller's object does not get the new index. The index is one
            // more than the entries left, which sorts it last; with three favorites stored it gets
            // index 4. The stored text is the clone's toString(), which parseRingtone reads back
            // as JSON.
            stored.add(ringtone.clone().favorite(true).setIndex(stored.size() + 1).toString());
        }
        preferences.putStringSet(FAVORITE_KEY, stored);
        // Keeps the caller's object in step with what was just stored.
        ringtone.favorite(!removed);
        return !removed;
    }

    /**
     * Marks the entries that are downloaded as offline with their file, and sets each favorite
     * flag, so the rows show the right status.
     */
    public static void syncOnlineState(List<Ringtone> ringtones) {
        List<Ringtone> downloaded = getDownloadedRingtones();
        Set<String> favoriteIds = getFavoriteIds();
        for (Ringtone ringtone : ringtones) {
            // indexOf relies on Ringtone.equals, so a listed ringtone that equals a downloaded one
            // takes that entry's local file path and is marked offline.
            int position = downloaded.indexOf(ringtone);
            if (position >= 0) {
                ringtone.online(false).file(downloaded.get(position).getFile());
            }
            // Set on every entry, which also clears the flag on ringtones that are no longer
            // favorites.
            ringtone.favorite(favoriteIds.contains(ringtone.getId()));
        }
    }

    /**
     * Downloaded ringtones followed by the cached online ones not downloaded.
     */
    public static List<Ringtone> loadLocalRingtones(Context context) {
        // Downloaded entries go first, so when a ringtone is both downloaded and in the online
        // cache, only the downloaded copy is kept.
        List<Ringtone> ringtones = new ArrayList<>(getDownloadedRingtones());
        for (Ringtone ringtone : getOnlineRingtones(context)) {
            if (!ringtones.contains(ringtone)) {
                ringtones.add(ringtone);
            }
        }
        return ringtones;
    }

    /**
     * Deletes the file and its MediaStore row, drops it from the downloaded list, then runs
     * onDeleted.
     */
    public static void deleteRingtone(Context context, String filePath, IoAction onDeleted) {
        try {
            File file = new File(filePath);
            // The file delete and the MediaStore delete share one try. A failure in either is only
            // logged, and the preference cleanup below still runs.
            if (file.exists()) {
                file.delete();
            }
            // getContentUriForPath picks the internal or external audio table from the path; the
            // row is matched on its DATA column equal to the path.
            context.getContentResolver().delete(MediaStore.Audio.Media.getContentUriForPath(filePath),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
        } catch (Exception e) {
            logError(e, TAG, "deleteRingtone");
        }
        // Locks on the class, the same lock the synchronized static methods use, so this edit
        // cannot interleave with getDownloadedRingtones or toggleFavorite.
        synchronized (Logger.class) {
            Preferences preferences = Preferences.getInstance();
            Set<String> stored = preferences.getStringSetOrEmpty("cached_data_down");
            Iterator<String> iterator = stored.iterator();
            while (iterator.hasNext()) {
                Ringtone item = parseRingtone(iterator.next());
                // Matches on the stored file path, so every entry pointing at the deleted file is
                // removed.
                if (item != null && filePath.equals(item.getFile())) {
                    iterator.remove();
                }
            }
            preferences.putStringSet("cached_data_down", stored);
            // Clears the cache so the next getDownloadedRingtones parses the updated set.
            downloadedRingtones = null;
        }
        try {
            // Runs after the list is updated, so the callback already sees the ringtone removed.
            onDeleted.perform();
        } catch (IOException e) {
            logError(e, TAG, "deleteRingtone");
        }
    }

    /**
     * The ringtone's file in the public folder of saveAction: online ringtones are downloaded
     * there, local ones are returned or copied there. null on any failure, e.g. no permission.
     */
    public static File getRingtoneFile(Context context, Ringtone ringtone, RingtoneTagTypes.SaveAction saveAction) {
        File target = null;
        try {
            File folder = Environment.getExternalStoragePublicDirectory(saveAction.getFolderName());
            // Returns null only when the folder is missing and cannot be created.
            if (!folder.exists() && !folder.mkdirs()) {
                return null;
            }
            if (ringtone.isOnline()) {
                // Characters not allowed in file names become '_'. The id is appended to keep
                // names unique, so name "A/B: C" with id "7" gives "A_B_ C_7.mp3".
                target = new File(folder, ringtone.getName().replaceAll("[\\\\/:*?\"<>|]", "_")
                        + "_" + ringtone.getId() + ".mp3");
                // The ringtone's URL field is used as the request id. The requested-ring flag
                // chooses between the request storage base and the normal storage base in
                // RingtoneRequest.getLabel.
                String url = RequestConfig.getInstance().newRingtoneFactory().createRequest(ringtone.getUrl())
                        .setRequestStorage(ringtone.isRequestedRing()).getLabel();
                WInputStream stream = NetworkUtils.downloadStream(url);
                if (stream == null) {
                    return null;
                }
                try {
                    // FileOutputStream replaces any existing file with the same name.
                    copy(stream.getInputStream(), target);
                } finally {
                    stream.close();
                }
                return target;
            }
            File source = new File(ringtone.getFile());
            if (!source.exists()) {
                return null;
            }
            // A file that is already in the target folder is returned as is, without copying it
            // onto itself.
            if (folder.equals(source.getParentFile())) {
                return source;
            }
            // The copy keeps the source name and replaces any same-named file in the folder.
            target = new File(folder, source.getName());
            InputStream in = new FileInputStream(source);
            try {
                copy(in, target);
            } finally {
                in.close();
            }
            return target;
        } catch (Exception e) {
            logError(e, TAG, "getRingtoneFile");
            // Removes a partly written file after an error, so a later call does not find a broken
            // ringtone.
            if (target != null) {
                target.delete();
            }
            return null;
        }
    }

    public static int getInlinePlayCount() {
        return inlinePlayCount;
    }

    public static void incrementInlinePlayCount() {
        inlinePlayCount++;
    }

    public static void resetInlinePlayCount() {
        inlinePlayCount = 0;
    }

    /**
     * Today's download count. The stored count applies only while the stored "TODAY" is today.
     */
    public static synchronized int getRingtoneCounter() {
        // -1 means not loaded yet, so preferences are read only once per process unless
        // resetCounter sets the value.
        if (ringtoneCounter < 0) {
            Preferences preferences = Preferences.getInstance();
            String today = dateFormat.format(new java.util.Date());
            // A stored count from an earlier day is ignored and the count starts at 0; the stored
            // value itself is left unchanged here.
            if (today.equals(preferences.getStringOrEmpty("TODAY"))) {
                ringtoneCounter = preferences.getInt(COUNTER_KEY, 0);
            } else {
                ringtoneCounter = 0;
            }
            // Matching savedCounter to the loaded value keeps saveCounterOnce from writing an
            // unchanged count.
            savedCounter = ringtoneCounter;
        }
        return ringtoneCounter;
    }

    public static synchronized void incrementCounter() {
        // Goes through the getter so the stored count is loaded first; with 3 stored for today,
        // the first increment gives 4.
        ringtoneCounter = getRingtoneCounter() + 1;
    }

    public static synchronized void resetCounter() {
        ringtoneCounter = 0;
        savedCounter = 0;
        // Written at once, unlike incrementCounter, which waits for saveCounterOnce. The stored
        // "TODAY" value is not touched.
        Preferences.getInstance().put(COUNTER_KEY, 0);
    }

    /**
     * Stores the count, only when it changed since it was last read or stored.
     */
    public static synchronized void saveCounterOnce() {
        // Nothing is written while the counter was never loaded (-1). The stored "TODAY" is not
        // written here either.
        if (ringtoneCounter >= 0 && ringtoneCounter != savedCounter) {
            Preferences.getInstance().put(COUNTER_KEY, ringtoneCounter);
            savedCounter = ringtoneCounter;
        }
    }

    public static synchronized void resetCache() {
        onlineRingtones = null;
        downloadedRingtones = null;
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares plain text holding the store listing URL for this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static Typeface getRegularTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.create("sans-serif", Typeface.BOLD);
    }

    private static Set<String> getFavoriteIds() {
        Set<String> ids = new HashSet<>();
        // Parses every stored favorite on each call, so the cost grows with the number of
        // favorites.
        for (Ringtone ringtone : parseRingtones(Preferences.getInstance().getStringSetOrEmpty(FAVORITE_KEY))) {
            ids.add(ringtone.getId());
        }
        return ids;
    }

    /**
     * Parses each JSON entry and sorts the result by index. Unreadable entries are skipped.
     */
    private static List<Ringtone> parseRingtones(Set<String> entries) {
        List<Ringtone> ringtones = new ArrayList<>();
        for (String entry : entries) {
            Ringtone ringtone = parseRingtone(entry);
            if (ringtone != null) {
                ringtones.add(ringtone);
            }
        }
        // Collections.sort is stable, so entries with equal indexes keep the iteration order of
        // the set.
        Collections.sort(ringtones, new Comparator<Ringtone>() {
            @Override
            public int compare(Ringtone a, Ringtone b) {
                return Integer.compare(a.getIndex(), b.getIndex());
            }
        });
        return ringtones;
    }

    private static Ringtone parseRingtone(String json) {
        try {
            // Gson also returns null for empty input; the callers skip nulls as well as failures.
            return new Gson().fromJson(json, Ringtone.class);
        } catch (Exception e) {
            logError(e, TAG, "parseRingtone");
            return null;
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        // Replaces any existing target file. Only the output stream is closed here, and the caller
        // closes the input.
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
