/*
 * Attaches one throwable to another as a suppressed exception, after passing both to
 * SolarCalculator.checkNotNull under their parameter names.
 */
package app.crash.compat;

import app.crypto.SolarCalculator;

public class SuppressingStrategy extends app.platform.SuppressionSupport {

    @Override
    public final void addSuppressed(Throwable cause, Throwable exception) {
        SolarCalculator.checkNotNull(cause, "cause");
        SolarCalculator.checkNotNull(exception, "exception");
        cause.addSuppressed(exception);
    }
}
