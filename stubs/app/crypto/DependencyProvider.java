// Stands in for javax.inject.Provider as Dagger uses it: a value on each create().
package app.crypto;

public interface DependencyProvider {
    Object create();
}
