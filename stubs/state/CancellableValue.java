// Stands in for kotlinx.coroutines' CompletedWithCancellation: a result with its cancellation handler.
package state;

import function.UnaryFunction;

public final class CancellableValue {
    public final Object result;
    public final UnaryFunction onCancellation;

    public CancellableValue(Object result, UnaryFunction onCancellation) {
        this.result = result;
        this.onCancellation = onCancellation;
    }
}
