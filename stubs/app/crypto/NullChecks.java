// Stands in for Kotlin's Intrinsics.checkNotNullExpressionValue.
package app.crypto;

public final class NullChecks {
    public static void checkValueNotNull(Object value, String expression) {
        if (value == null) {
            // Kotlin also removes its own frames from the exception's stack trace; this stub
            // leaves the trace whole.
            throw new NullPointerException(expression + " must not be null");
        }
    }
}
