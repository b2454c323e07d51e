// Stands in for the default second configuration module; it provides no configuration of its own.
package app.solar;

import app.crypto.ExtraConfigSource;

public final class ExtraConfigSources {
    public static final ExtraConfigSource DEFAULT = () -> null;
}
