// Stands in for kotlinx.coroutines' CompletedExceptionally: a completion with a failure.
package state;

public final class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
