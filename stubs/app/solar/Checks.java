// Stands in for Dagger's Preconditions.checkNotNull.
package app.solar;

public final class Checks {
    public static Object requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }
}
