// Stands in for Dagger's Lazy: the provider whose value is made on first use.
package app.crypto;

public final class LazyValue {
    public final DependencyProvider provider;

    public LazyValue(DependencyProvider provider) {
        this.provider = provider;
    }
}
