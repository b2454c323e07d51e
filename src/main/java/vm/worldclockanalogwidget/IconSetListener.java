/*
 * Stores the alternative-icon switch's new value in the default shared preferences under
 * "Icon_Set" with a synchronous commit, then sets WidgetPrefs.needsHeaderRefresh so the settings
 * activity rebuilds its header icons when it next checks the flag; the change is always accepted.
 */
package vm.worldclockanalogwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

public final class IconSetListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference
            , Object newValue) {

        final Context myContext = MyApplication.appContext;
        SharedPreferences prefs
                = PreferenceManager.getDefaultSharedPreferences(myContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Icon_Set", (Boolean) newValue);
        editor.commit(); // Non-async-behaving editor method.

        WidgetPrefs.needsHeaderRefresh = true;

        return true;
    }
}
