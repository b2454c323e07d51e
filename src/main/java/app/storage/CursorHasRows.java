/*
 * A shared singleton cursor callback reports whether a query returned any rows, and a helper joins
 * five strings into one builder.
 */
package app.storage;

import android.database.Cursor;

import schema.Descriptor;
import storage.Store;

public final class CursorHasRows implements Store.CursorFunction {
    public static final CursorHasRows INSTANCE;

    public static StringBuilder concatFive(String prefix, String separator, String infix, String suffix, String terminator) {
        return new StringBuilder().append(prefix).append(separator).append(infix).append(suffix).append(terminator);
    }

    static {
        INSTANCE = new CursorHasRows();
    }

    @Override
    public Object hasRows(Object obj) {
        Cursor cursor = (Cursor) obj;
        Descriptor descriptor = Store.descriptor;
        // Returns a boxed Boolean that is true only when the cursor holds at least one row; the
        // cursor is not moved or closed.
        return cursor.getCount() > 0;
    }
}
