// Stands in for Dagger's application-context provider: hands on to the delegate it wraps.
package app.crypto;

public final class ContextProvider implements DependencyProvider {
    public final DependencyProvider delegate;

    public ContextProvider(DependencyProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object create() {
        return delegate.create();
    }
}
