// Stands in for the Play services holder of another feature flag, read like FeatureFlagState.SUPPLIER.
package providers;

import java.util.function.Supplier;
import app.util3.FeatureFlagState;

public final class ProviderRegistry {
    private static final FeatureFlagState SHARED = new FeatureFlagState();
    public static final Supplier<FeatureFlagState> INSTANCE = () -> SHARED;
}
