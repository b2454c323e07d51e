/*
 * Helpers that join text with a number and store an int under a preferences key as its decimal
 * string.
 */
package app.storage;

import android.content.SharedPreferences;

public final class PrefsWriter {
    public static String concatWithInt(String prefix, int number) {
        return prefix + number;
    }

    public static StringBuilder putIntAsString(int value, SharedPreferences.Editor editor, String key) {
        // Only stages the value in the editor; the caller must still commit or apply it.
        editor.putString(key, String.valueOf(value));
        return new StringBuilder();
    }
}
