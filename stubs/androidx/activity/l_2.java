// Stands in for Kotlin's ResultKt.createFailure: a failed result holding the throwable.
package androidx.activity;

import outcome.Results;

public final class l_2 {
    public static Object o(Throwable exception) {
        return new Results.Failure(exception);
    }
}
