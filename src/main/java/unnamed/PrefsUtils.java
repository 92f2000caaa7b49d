package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * All preferences live in the app's default shared preferences, the store a preference screen
 * writes too. The get forms read with a default: -1 for ints, false for booleans.
 */
public class PrefsUtils {

    private static SharedPreferences getPrefs(Context cx) {
        return PreferenceManager.getDefaultSharedPreferences(cx);
    }

    public static int getIntPref(Context cx, String key) {
        return readIntPref(cx, key, -1);
    }

    public static int readIntPref(Context cx, String key, int defaultValue) {
        return getPrefs(cx).getInt(key, defaultValue);
    }

    public static void putIntPref(Context cx, String key, int value) {
        getPrefs(cx).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPref(Context cx, String key) {
        return readBooleanPref(cx, key, false);
    }

    public static boolean readBooleanPref(Context cx, String key, boolean defaultValue) {
        return getPrefs(cx).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context cx, String key, boolean value) {
        getPrefs(cx).edit().putBoolean(key, value).apply();
    }

    /**
     * Null when the key was never written.
     */
    public static String readStringPref(Context cx, String key) {
        return readStringPref(cx, key, null);
    }

    public static String readStringPref(Context cx, String key, String defaultValue) {
        return getPrefs(cx).getString(key, defaultValue);
    }

    public static void putStringPref(Context cx, String key, String value) {
        getPrefs(cx).edit().putString(key, value).apply();
    }
}
