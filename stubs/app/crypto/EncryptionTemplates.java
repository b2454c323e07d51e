// Stands in for Tink's key templates: streaming AES-GCM-HKDF 4KB first, AES-CTR-HMAC-SHA256 second.
package app.crypto;

public final class EncryptionTemplates {
    public static final EncryptionTemplate PRIMARY = new EncryptionTemplate("AES256_GCM_HKDF_4KB");
    public static final EncryptionTemplate FALLBACK = new EncryptionTemplate("AES256_CTR_HMAC_SHA256");
}
