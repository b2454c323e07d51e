// Stands in for Tink's engine factory: a JCE engine by algorithm name and provider.
package app.crypto;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.NoSuchPaddingException;

public interface EngineFactory {
    Object getCipherInstance(String algorithm, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
