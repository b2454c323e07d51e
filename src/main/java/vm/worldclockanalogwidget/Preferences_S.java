/*
 * Preference screen for widget size 1 that assigns widgetSize and preferences_s before
 * Preferences_L.onCreate runs.
 */
package vm.worldclockanalogwidget;

import android.os.Bundle;

import vm.worldclockanalogwidget.light.R;

public class Preferences_S extends Preferences_L {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        widgetSize = 1;
        preferencesResId = R.xml.preferences_s;
        super.onCreate(savedInstanceState);
    }
}
