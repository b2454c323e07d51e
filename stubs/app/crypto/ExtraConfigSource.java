// Stands in for a second Dagger-provided configuration source.
package app.crypto;

public interface ExtraConfigSource extends DependencyProvider {
}
