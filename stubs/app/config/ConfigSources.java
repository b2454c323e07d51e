// Stands in for the default configuration module; it provides no configuration of its own.
package app.config;

import app.crypto.ConfigSource;

public final class ConfigSources {
    public static final ConfigSource DEFAULT = () -> null;
}
