package prefs;

import android.content.SharedPreferences;

/** Reads the numbers the app stores as strings in its preferences. */
public final class PreferenceUtils {

    /** The number stored as a string under key, or defaultValue when it is missing or not a number. */
    public static long readNumber(long defaultValue, SharedPreferences prefs, String key) {
        try {
            return Long.parseLong(prefs.getString(key, null));
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
