// Stands in for a library callback that is handed one element.
package app.crypto;

public interface ElementCallback {
    void closeResource(Object element);
}
