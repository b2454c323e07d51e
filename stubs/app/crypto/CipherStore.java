// Stands in for an encrypted store: its two key templates, keyset storage and associated data.
package app.crypto;

public final class CipherStore {
    public final EncryptionTemplate primary;
    public final EncryptionTemplate fallback;
    public final ContextStorage storage;
    public final LazyValue associatedData;

    public CipherStore(EncryptionTemplate primary, EncryptionTemplate fallback, ContextStorage storage, LazyValue associatedData) {
        this.primary = primary;
        this.fallback = fallback;
        this.storage = storage;
        this.associatedData = associatedData;
    }
}
