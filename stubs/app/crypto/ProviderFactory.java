// Stands in for Dagger's Factory: builds its value on create().
package app.crypto;

public interface ProviderFactory {
    Object create();
}
