// Stands in for Kotlin's Intrinsics.checkNotNullExpressionValue.
package internal;

public final class Checks {
    public static void checkNotNullValue(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
