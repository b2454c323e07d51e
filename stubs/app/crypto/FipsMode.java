// Stands in for Tink's FIPS switch: FIPS-only mode is on when system property crypto.fips.required is true.
package app.crypto;

import java.util.logging.Logger;

public final class FipsMode {
    public static final Logger LOGGER = Logger.getLogger(FipsMode.class.getName());

    public static boolean isRequired() {
        return Boolean.getBoolean("crypto.fips.required");
    }
}
