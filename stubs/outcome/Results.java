// Stands in for Kotlin's Result: a failure is a Failure object, any other value a success.
package outcome;

public final class Results {
    public static Throwable failureOf(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static final class Failure {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }
}
