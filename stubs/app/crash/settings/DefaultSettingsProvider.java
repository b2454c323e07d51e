// Stands in for the crash reporter's settings controller; compile only, its settings keep the defaults.
package app.crash.settings;

public final class DefaultSettingsProvider implements SettingsProvider {
    private final Settings settings = new Settings();

    public Settings getSettings() {
        return settings;
    }

    public static final class Settings {
        public final Limits limits = new Limits();
    }

    public static final class Limits {
        public int maxEvents = 8;
    }
}
