/*
 * Preference activity for widget size 2 that keeps every screen of PreferencesFragmented_L and
 * swaps in the _xl XML resources. The activity and all five nested fragments write widgetSize and
 * their resource id first, then call the parent's onCreate, so the parent code runs with the
 * size-2 values already in place. Assigning them after super would take effect only once the
 * parent's onCreate has finished.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.os.Bundle;

import vm.worldclockanalogwidget.light.R;

@TargetApi(11)
public class PreferencesFragmented_XL extends PreferencesFragmented_L {
    @Override
    public final boolean isValidFragment(String fragmentName) {
        if (PreferencesFragmentLocation.class.getName().equals(fragmentName) ||
                PreferencesFragmentCustomize.class.getName().equals(fragmentName) ||
                PreferencesFragmentWeather.class.getName().equals(fragmentName) ||
                PreferencesFragmentDaylight.class.getName().equals(fragmentName) ||
                PreferencesFragmentThemes.class.getName().equals(fragmentName)
        )
            return true;
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Size 2 and preference_headers_xl are the only values this activity sets before handing
        // over to the parent.
        widgetSize = 2;
        headerXmlRes = R.xml.preference_headers_xl;
        super.onCreate(savedInstanceState);
    }

    // public within another public fragment needs static class
    public static class PreferencesFragmentLocation extends PreferencesFragmented_L.PreferencesFragmentLocation {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            // Every nested fragment here repeats this order: size 2 and its _xl screen XML,
            // assigned before super.onCreate.
            widgetSize = 2;
            prefXmlRes = R.xml.preference_fragment_location_xl;
            super.onCreate(savedInstanceState);
        }
    }

    public static class PreferencesFragmentDaylight extends PreferencesFragmented_L.PreferencesFragmentDaylight {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            widgetSize = 2;
            prefXmlRes = R.xml.preference_fragment_daylight_xl;
            super.onCreate(savedInstanceState);
        }
    }

    public static class PreferencesFragmentThemes extends PreferencesFragmented_L.PreferencesFragmentThemes {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            widgetSize = 2;
            prefXmlRes = R.xml.preference_fragment_themes_xl;
            super.onCreate(savedInstanceState);
        }
    }

    public static class PreferencesFragmentCustomize extends PreferencesFragmented_L.PreferencesFragmentCustomize {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            widgetSize = 2;
            prefXmlRes = R.xml.preference_fragment_customize_xl;
            super.onCreate(savedInstanceState);
        }
    }

    public static class PreferencesFragmentWeather extends PreferencesFragmented_L.PreferencesFragmentWeather {
        @Override
        public final void onCreate(Bundle savedInstanceState) {
            widgetSize = 2;
            prefXmlRes = R.xml.preference_fragment_weather_xl;
            super.onCreate(savedInstanceState);
        }
    }
}
