/*
 * Builds a CipherStore from two fixed encryption templates, storage over an Android Context, and
 * an associated-data value taken from a provider. The constructor fixes both config sources to
 * their defaults and keeps the two providers passed in. Each create() call unwraps the context
 * provider anew.
 */
package app.crypto;

import android.content.Context;

import app.config.ConfigSources;
import app.solar.Checks;
import app.solar.ExtraConfigSources;

public final class UvFactory implements ProviderFactory
{
    public final DependencyProvider primaryConfig;
    public final DependencyProvider secondaryConfig;
    public final DependencyProvider contextProvider;
    public final DependencyProvider dataProvider;
    
    public UvFactory(final DependencyProvider contextProvider, final DependencyProvider dataProvider) {
        final ConfigSource primaryConfig = ConfigSources.DEFAULT;
        final ExtraConfigSource secondaryConfig = ExtraConfigSources.DEFAULT;
        this.primaryConfig = primaryConfig;
        this.secondaryConfig = secondaryConfig;
        this.contextProvider = contextProvider;
        this.dataProvider = dataProvider;
    }
    
    @Override
    public final CipherStore create() {
        // PRIMARY becomes the first CipherStore argument and FALLBACK the second; a null template
        // fails at these checks, before CipherStore is built.
        final EncryptionTemplate aes_256_GCM_HKDF_4KB = EncryptionTemplates.PRIMARY;
        Checks.requireNonNull(aes_256_GCM_HKDF_4KB);
        final EncryptionTemplate aes_256_CTR_HMAC_SHA256 = EncryptionTemplates.FALLBACK;
        Checks.requireNonNull(aes_256_CTR_HMAC_SHA256);
        // contextProvider must be a ContextProvider, or the cast throws ClassCastException. Its
        // delegate runs on every create() call, and a new ContextStorage wraps each result.
        final Context context = (Context)((ContextProvider)this.contextProvider).delegate.create();
        final ContextStorage storage = new ContextStorage(context);
        final LazyValue new4KbChunkAssociatedData = LazyValues.lazy(this.dataProvider);
        return new CipherStore(aes_256_GCM_HKDF_4KB, aes_256_CTR_HMAC_SHA256, storage, new4KbChunkAssociatedData);
    }
}
