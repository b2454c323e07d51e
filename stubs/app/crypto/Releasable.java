// Stands in for a library resource that can be released.
package app.crypto;

public interface Releasable {
    void release();
}
