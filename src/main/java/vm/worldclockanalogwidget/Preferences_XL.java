/*
 * Preference screen for widget size 2 that sets widgetSize and preferences_xl before
 * Preferences_L.onCreate runs.
 */
package vm.worldclockanalogwidget;

import android.os.Bundle;

import vm.worldclockanalogwidget.light.R;

public class Preferences_XL extends Preferences_L {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        widgetSize = 2;
        preferencesResId = R.xml.preferences_xl;
        super.onCreate(savedInstanceState);
    }
}
