// Stands in for a Tink key template, known by name.
package app.crypto;

public final class EncryptionTemplate {
    public final String name;

    public EncryptionTemplate(String name) {
        this.name = name;
    }
}
