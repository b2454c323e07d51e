// Stands in for Dagger's DoubleCheck.lazy.
package app.crypto;

public final class LazyValues {
    public static LazyValue lazy(DependencyProvider provider) {
        // Dagger's DoubleCheck.lazy rejects a null provider and returns a Lazy that makes its
        // value once and caches it; this stub only wraps the provider.
        return new LazyValue(provider);
    }
}
