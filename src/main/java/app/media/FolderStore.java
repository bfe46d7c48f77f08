/*
 * Static accessors over the default SharedPreferences of the given Context: each getter reads one
 * key with a fixed default, and every setter writes through apply(). With apply(), later reads see
 * the new value at once while the disk write finishes in the background. The excluded folders are
 * kept as one newline-joined string: getExcludedPaths splits it, and addExcludedPath and
 * removeExcludedPath rewrite it whole through saveExcludedPaths.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's stored settings and state, over the default SharedPreferences (the keys SettingsActivity's preferences write). */
public class FolderStore {

    private static final String LOGGED_IN = "is_logged_in";
    private static final String LAST_LOGIN_TIME = "last_login_time";
    private static final String PRO = "is_pro";
    private static final String LANGUAGE = "language_preference";
    private static final String STORAGE_PATH = "storage_path";
    private static final String FOLDER_URI = "folder_uri";
    private static final String SORT_CRITERIA = "sort_criteria";
    private static final String LIST_MODE = "list_mode";
    private static final String MIN_DURATION = "hide_videos_by_length";
    /**
     * Because entries are split on "\n", a path that itself holds a newline would be read back as
     * two entries.
     */
    private static final String EXCLUDED_PATHS = "excluded_paths"; // newline-joined

    /**
     * Every accessor fetches the preferences afresh, so any Context of the app reaches the same
     * stored values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isLoggedIn(Context context) { return prefs(context).getBoolean(LOGGED_IN, false); }
    public static void setLoggedIn(Context context, boolean loggedIn) { prefs(context).edit().putBoolean(LOGGED_IN, loggedIn).apply(); }

    /**
     * 0 means no login time has been recorded yet.
     */
    public static long getLastLoginTime(Context context) { return prefs(context).getLong(LAST_LOGIN_TIME, 0); }
    public static void setLastLoginTime(Context context, long time) { prefs(context).edit().putLong(LAST_LOGIN_TIME, time).apply(); }

    /** The one pro flag: only setPro (after a purchase) writes it. */
    public static boolean isPro(Context context) { return prefs(context).getBoolean(PRO, false); }
    public static void setPro(Context context, boolean pro) { prefs(context).edit().putBoolean(PRO, pro).apply(); }

    /** The subtitle language name chosen in the settings. */
    public static String getLanguage(Context context) { return prefs(context).getString(LANGUAGE, "English"); }

    /**
     * Null until setStoragePath stores a path.
     */
    public static String getStoragePath(Context context) { return prefs(context).getString(STORAGE_PATH, null); }
    public static void setStoragePath(String path, Context context) { prefs(context).edit().putString(STORAGE_PATH, path).apply(); }

    /** Where downloaded subtitles go; null when unset. */
    public static String getFolderUri(Context context) { return prefs(context).getString(FOLDER_URI, null); }
    public static void setFolderUri(String uri, Context context) { prefs(context).edit().putString(FOLDER_URI, uri).apply(); }

    /**
     * Defaults to 0 when no sort criterion has been stored.
     */
    public static int getSortCriteria(Context context) { return prefs(context).getInt(SORT_CRITERIA, 0); }
    public static void setSortCriteria(Context context, int criteria) { prefs(context).edit().putInt(SORT_CRITERIA, criteria).apply(); }

    /**
     * False by default, so cells start in grid mode.
     */
    public static boolean isListMode(Context context) { return prefs(context).getBoolean(LIST_MODE, false); }
    public static void setListMode(boolean listMode, Context context) { prefs(context).edit().putBoolean(LIST_MODE, listMode).apply(); }

    /** Videos up to this length (ms) are hidden; the ListPreference stores it as a String. */
    public static long getMinDuration(Context context) {
        // Trims before parsing: " 30000 " gives 30000.
        try {
            return Long.parseLong(prefs(context).getString(MIN_DURATION, "0").trim());
        } catch (NumberFormatException e) {
            // A value that is not a number (e.g. "abc") counts as 0 instead of throwing.
            return 0;
        }
    }

    public static String[] getExcludedPaths(Context context) {
        String joined = prefs(context).getString(EXCLUDED_PATHS, "");
        // "".split("\n") would give one empty entry, so an empty stored string is turned into an
        // empty array instead.
        return joined.isEmpty() ? new String[0] : joined.split("\n");
    }

    public static void addExcludedPath(Context context, String path) {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size and cannot
        // take add or remove.
        List<String> paths = new ArrayList<>(Arrays.asList(getExcludedPaths(context)));
        // Null, empty and already-listed paths are ignored without a write, so the stored list
        // holds no duplicates from this method.
        if (path != null && !path.isEmpty() && !paths.contains(path)) {
            paths.add(path);
            saveExcludedPaths(context, paths);
        }
    }

    public static void removeExcludedPath(Context context, String path) {
        List<String> paths = new ArrayList<>(Arrays.asList(getExcludedPaths(context)));
        // Removes only the first equal entry, and writes nothing when the path was not listed.
        if (paths.remove(path)) {
            saveExcludedPaths(context, paths);
        }
    }

    private static void saveExcludedPaths(Context context, List<String> paths) {
        // An empty list joins to "", which getExcludedPaths reads back as an empty array.
        prefs(context).edit().putString(EXCLUDED_PATHS, String.join("\n", paths)).apply();
    }
}
