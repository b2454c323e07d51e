// Stands in for the transport runtime's SQLite event store: its schema and cursor callbacks.
package storage;

import schema.Descriptor;

public final class Store {
    public static Descriptor descriptor;

    public interface CursorFunction {
        Object hasRows(Object cursor);
    }
}
