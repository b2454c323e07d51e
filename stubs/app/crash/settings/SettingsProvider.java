// Stands in for the crash reporter's settings source.
package app.crash.settings;

public interface SettingsProvider {
}
