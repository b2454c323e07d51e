// Stands in for a Dagger-provided configuration source.
package app.crypto;

public interface ConfigSource extends DependencyProvider {
}
