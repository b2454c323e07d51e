// Stands in for Kotlin's EmptyList: the one shared, unmodifiable empty list.
package app.collections;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Kotlin's EmptyList is also Serializable; this stub is not.
 */
public final class ImmutableEmptyList extends AbstractList<Object> implements RandomAccess {
    public static final ImmutableEmptyList INSTANCE = new ImmutableEmptyList();

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }

    @Override
    public int size() {
        return 0;
    }
}
