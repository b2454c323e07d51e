/*
 * Copies the pointy-hand switch's new value into the static WidgetPrefs.usePointyHand when it
 * differs, and always accepts the change.
 */
package vm.worldclockanalogwidget;

import android.preference.Preference;

public final class CustomizeToggleListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference
            , Object newValue) {

        if (WidgetPrefs.usePointyHand != (boolean) newValue) {
            WidgetPrefs.usePointyHand = (boolean) newValue;
        }

        return true;
    }
}
