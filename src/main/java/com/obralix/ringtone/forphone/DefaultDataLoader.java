/*
 * Reads per-country ringtone lists and notification records from small text data files. unzipData
 * extracts these files from a bundled raw zip resource into a "files" folder under the app cache
 * directory. ensureDataUnzipped extracts only when notification.d is missing, and the readers get
 * an empty list from readDataLines when a file cannot be read. Each lookup uppercases the country
 * from Preferences, tries that country's entry first and falls back to the "OT" entries.
 * Notification lookups also try a group code from countryGroups between those two steps.
 */
package com.obralix.ringtone.forphone;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;
import com.obralix.ringtone.forphone.model.Notify;
import com.obralix.ringtone.forphone.model.Ringtone;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DefaultDataLoader {
    private static String TAG = "DefaultDataLoader";
    private static int BUFFER_SIZE = 2048;

    /**
     * Maps a group code to a comma-wrapped list of member countries. findCountryGroup searches
     * each value for the user's country and returns its key, so "MX" resolves to "ES".
     */
    private static Map<String, String> countryGroups = new HashMap<>();

    static {
        countryGroups.put("TW", ",CN,HK,");
        countryGroups.put("TP", ",BR,AO,");
        countryGroups.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        countryGroups.put("NL", ",BE,");
    }

    /**
     * A null context makes readDataLines fall back to the application context from
     * MainApplication.
     */
    public static List<Ringtone> getStatistics() {
        return getStatisticRingtones(null);
    }

    /**
     * Resolves the file inside the cache "files" folder and returns all its lines. Any exception,
     * including a missing file, is logged and becomes an empty list, so callers cannot tell a
     * missing file from an empty one.
     */
    private static List<String> readDataLines(final Context context, String fileName) {
        try {
            Context appContext;
            if (context != null) {
                appContext = context;
            } else {
                appContext = MainApplication.getInstance().getApplicationContext();
            }
            final File filesDir = Logger.ensureDirectories(appContext.getCacheDir(), "files");
            File dataFile = new File(filesDir, fileName);
            // Files.readAllLines needs API 26. Older devices go through readLines, which closes
            // the stream itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Files.readAllLines(dataFile.toPath(), Charset.defaultCharset());
            } else {
                return readLines(new FileInputStream(dataFile));
            }
        } catch (Exception ex) {
            Logger.logError(ex, TAG, "loadDefaultData Error: " + fileName);
            return new ArrayList<>();
        }
    }

    /**
     * Null input yields an empty list. A read error ends the loop and returns the lines read so
     * far. The stream is closed in every case, so the caller must not reuse it.
     */
    public static List<String> readLines(final InputStream is) {
        if (is == null) return new ArrayList<>();

        final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        List<String> lines = new ArrayList<>();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        return lines;
    }


    /**
     * Entries are separated by ';' and each entry's fields by '|'. The pipes become semicolons so
     * one split serves both levels, and only entries with exactly three fields are kept:
     * "a|b|c;d|e" yields one ringtone. Because split drops trailing empty strings, "a|b|" also
     * gives two fields and is dropped.
     */
    private static List<Ringtone> parseRingtones(String line) {
        final String[] parts = line.split(";");
        List<Ringtone> ringtones = new ArrayList<>();
        for (String part : parts) {
            part = part.replace("|", ";");
            final String[] args = part.split(";");
            if (args.length == 3) {
                ringtones.add(Ringtone.newRingtone(args[0], args[1], args[2]));
            }
        }
        return ringtones;
    }

    /**
     * Removes every "COUNTRY:" occurrence, splits the rest on commas and builds one ringtone per
     * trimmed item, with only the middle argument set. An empty line still yields one ringtone
     * built from "", because splitting "" returns a single element.
     */
    public static List<Ringtone> parseCountryRingtones(String line, String country) {
        line = line.replace(country + ":", "");
        final String[] parts = line.split(",");
        List<Ringtone> ringtones = new ArrayList<>();
        for (String part : parts) {
            ringtones.add(Ringtone.newRingtone("", part.trim(), ""));
        }
        return ringtones;
    }

    /**
     * Keeps every line that contains the quoted country code anywhere in its text and parses that
     * line as JSON. A matching line that is not valid JSON makes Gson throw out of this method.
     */
    private static List<Notify> findNotifies(String country, List<String> notifyLines) {
        List<Notify> tempNotifies = new ArrayList<>();
        for (String line : notifyLines) {
            if (line.contains("\"" + country + "\"")) {
                Notify notify = new Gson().fromJson(line, Notify.getGsonType());
                tempNotifies.add(notify);
            }
        }
        return tempNotifies;
    }

    /**
     * notification.d acts as the marker for a finished extraction. If only other data files are
     * missing, nothing is extracted again.
     */
    public static void ensureDataUnzipped(Context context) {
        final File filesDir = Logger.ensureDirectories(context.getCacheDir(), "files");
        File markerFile = new File(filesDir, "notification.d");
        if (!markerFile.exists()) {
            DefaultDataLoader.unzipData(context);
        }
    }

    /**
     * Uses the same country, group and "OT" order as getNotifies, but reads collection.d and
     * returns only the first match. It returns null when no step matches.
     */
    public static Notify getNotifyForCountry(Context context) {
        String country = Preferences.getInstance().getCountry().toUpperCase();
        String prefix = findCountryGroup(country);
        final List<String> notifyLines = readDataLines(context, "collection.d");
        List<Notify> tempNotifies = findNotifies(country, notifyLines);
        // The group step is skipped when the country is in no group, because findCountryGroup then
        // returns the country itself.
        if (tempNotifies.isEmpty() && !prefix.equals(country)) {
            tempNotifies = findNotifies(prefix, notifyLines);
        }
        if (tempNotifies.isEmpty()) {
            tempNotifies = findNotifies("OT", notifyLines);
        }
        if (!tempNotifies.isEmpty()) {
            return tempNotifies.get(0);
        }
        return null;
    }

    /**
     * Returns the key of the first group, in HashMap iteration order, whose value contains the
     * country text. It returns the country unchanged when no group does.
     */
    private static String findCountryGroup(String country) {
        String prefix = country;
        for (Map.Entry<String, String> entry : countryGroups.entrySet()) {
            if (entry.getValue().contains(country)) {
                prefix = entry.getKey();
                break;
            }
        }
        return prefix;
    }

    public static List<Ringtone> getTopDownloads() {
        return readTopDownloads(null);
    }

    private static List<Ringtone> readRingtones(Context context, String fileName) {
        final String country = Preferences.getInstance().getCountry().toUpperCase();
        List<String> ringtoneLines = readDataLines(context, fileName);
        List<Ringtone> ringtones = new ArrayList<>();
        for (String line : ringtoneLines) {
            // An "OT:" line sets a fallback list and the loop continues, with a later OT line
            // replacing an earlier one. The first line starting with the country code replaces the
            // fallback and ends the loop. With neither kind of line the result is empty.
            if (line.startsWith("OT:")) {
                ringtones = parseRingtones(line.replace("OT:", ""));
            }
            if (line.startsWith(country)) {
                line = line.replace(country + ":", "");
                ringtones = parseRingtones(line);
                break;
            }
        }
        return ringtones;
    }

    public static List<Ringtone> getTopNew() {
        return readTopNew(null);
    }

    /**
     * Works like readRingtones, but keeps only the raw OT text during the loop and parses comma
     * lists through parseCountryRingtones.
     */
    public static List<Ringtone> getStatisticRingtones(Context context) {
        final String country = Preferences.getInstance().getCountry().toUpperCase();
        final List<String> statisticsLines = readDataLines(context, "statistic.d");
        String defaultLine = "";
        List<Ringtone> statistics = new ArrayList<>();
        for (String line : statisticsLines) {
            if (line.startsWith("OT:")) {
                defaultLine = line.replace("OT:", "");
            }
            if (line.startsWith(country)) {
                statistics = parseCountryRingtones(line, country);
                break;
            }
        }
        // Runs when no country line matched. Without any OT line this parses "" and returns a
        // single blank entry, not an empty list.
        if (statistics.isEmpty()) {
            statistics = parseCountryRingtones(defaultLine, "OT");
        }
        return statistics;
    }

    /**
     * Returns every match from the first step that finds any, trying country, then group, then
     * "OT" over notification.d.
     */
    public static List<Notify> getNotifies(Context context) {
        String country = Preferences.getInstance().getCountry().toUpperCase();
        String prefix = findCountryGroup(country);
        final List<String> notifyLines = readDataLines(context, "notification.d");

        List<Notify> tempNotifies = findNotifies(country, notifyLines);
        if (tempNotifies.isEmpty() && !prefix.equals(country)) {
            tempNotifies = findNotifies(prefix, notifyLines);
        }
        if (tempNotifies.isEmpty()) {
            tempNotifies = findNotifies("OT", notifyLines);
        }
        return tempNotifies;
    }

    public static List<Ringtone> readTopDownloads(Context context) {
        return readRingtones(context, "topdown.d");
    }

    public static List<Ringtone> readTopNew(Context context) {
        return readRingtones(context, "topnew.d");
    }

    /**
     * Extracts each entry of the raw zip resource into the cache "files" folder and overwrites
     * files already there. Any exception is logged and ends extraction, and files written before
     * it stay in place.
     */
    public static void unzipData(Context context) {
        InputStream resourceStream = null;
        try {
            final File filesDir = Logger.ensureDirectories(context.getCacheDir(), "files");
            resourceStream = context.getResources().openRawResource(R.raw.data);
            final String rootPath = filesDir.getCanonicalPath();
            ZipInputStream zin = new ZipInputStream(resourceStream);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                final String entryName = ze.getName();
                File file = new File(rootPath, entryName);
                // An entry name whose canonical path leaves the root folder throws a
                // SecurityException, which the catch below logs.
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new SecurityException("FileZip Invalid");
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream fout = new FileOutputStream(file);
                BufferedOutputStream bufout = new BufferedOutputStream(fout);
                // reading and writing
                byte[] buffer = new byte[BUFFER_SIZE];
                int read = 0;
                // Copies in chunks of BUFFER_SIZE bytes. Here read returns -1 at the end of the
                // current entry, not at the end of the whole zip.
                while ((read = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    bufout.write(buffer, 0, read);
                }
                zin.closeEntry();
                bufout.close();
                fout.flush();
                fout.close();
            }
            zin.close();
        } catch (Exception ex) {
            Logger.logError(ex, TAG, "unzipDataFile Error");
            // The resource stream is closed here only after a failure. On success, zin.close()
            // closes it together with the ZipInputStream.
            if (resourceStream != null) {
                try {
                    resourceStream.close();
                } catch (Exception e) {
                    Logger.logError(e, TAG, "unzipDataFile Error");
                }
            }
        }
    }
}
