package app.storage;

import android.content.SharedPreferences;

public final class PrefsWriter {
    public static String concatWithInt(String prefix, int number) {
        return prefix + number;
    }

    public static StringBuilder putIntAsString(int value, SharedPreferences.Editor editor, String prefix) {
        // Stored as a string, not an int; the editor is not applied here.
        editor.putString(prefix, String.valueOf(value));
        return new StringBuilder();
    }
}
