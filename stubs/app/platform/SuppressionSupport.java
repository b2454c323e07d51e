// Stands in for Kotlin's PlatformImplementations base: without platform support nothing is recorded.
package app.platform;

public class SuppressionSupport {
    public void addSuppressed(Throwable cause, Throwable exception) {
    }
}
