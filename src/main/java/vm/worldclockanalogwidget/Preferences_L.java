package vm.worldclockanalogwidget;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** One-screen settings; subclasses set widgetSize and preferencesResId before onCreate. */
public class Preferences_L extends PreferenceActivity {
    protected int widgetSize;
    protected int preferencesResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesResId);
    }
}
