// Stands in for a Play services feature flag: SUPPLIER hands out the shared flag, value() its setting.
package app.util3;

import java.util.function.Supplier;

public final class FeatureFlagState {
    private static final FeatureFlagState SHARED = new FeatureFlagState();
    public static final Supplier<FeatureFlagState> SUPPLIER = () -> SHARED;

    public volatile boolean enabled;

    public Object value() {
        return enabled;
    }
}
