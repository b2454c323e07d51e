/*
 * Checks the banner row in the weather settings for an unpaid user. A single AdView is held in
 * AdManager.adView, shown empty in the row, and taken over by the row of a newer settings screen.
 * openWeatherSettings opens the L settings straight on the weather fragment with no headers, and
 * banner finds the AdView in a view tree. setUp clears the shared banner first, so each test
 * starts without one.
 */
package vm.worldclockanalogwidget.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ads.AdManager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vm.worldclockanalogwidget.Host;
import vm.worldclockanalogwidget.MainAppWidgetProvider_L;
import vm.worldclockanalogwidget.PreferencesFragmented_L;
import vm.worldclockanalogwidget.WidgetPrefs;

/** The banner row (AdPreference) of the widget settings, for an unpaid user. */
@RunWith(RobolectricTestRunner.class)
public class AdsPreferenceTest {

    @Before
    public void setUp() {
        Host.runTasksAtOnce();
        AdManager.adView = null;
    }

    static Activity openWeatherSettings(int widgetId) {
        // The extras pick the widget, open the weather fragment directly and hide the header list.
        // Settling lets work queued by opening the screen finish.
        Intent intent = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferencesFragmented_L.PreferencesFragmentWeather.class.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        Activity settings = Robolectric.buildActivity(PreferencesFragmented_L.class, intent).setup().get();
        Host.settle();
        return settings;
    }

    /**
     * A depth-first search that returns the first AdView found, or null when the tree has none. A
     * view that is not a group ends the loop at once.
     */
    static AdView banner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdView found = banner(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void unpaidSettingsShowTheEmptyBannerRowAndReopeningMovesIt() {
        int widget = Host.place(MainAppWidgetProvider_L.class);
        Activity settings = openWeatherSettings(widget);
        assertFalse(WidgetPrefs.readEigenValue());
        AdView ad = banner(settings.getWindow().getDecorView());
        assertSame(AdManager.adView, ad);
        assertTrue(ad.isShown());
        // No children: the banner holds no loaded ad in this setup.
        assertEquals(0, ad.getChildCount());

        // The one banner is shared: a new settings screen takes it over from the old row.
        Activity again = openWeatherSettings(widget);
        assertSame(ad, banner(again.getWindow().getDecorView()));
        assertSame(null, banner(settings.getWindow().getDecorView()));

        // A row made in code, with no attributes, builds a banner that loads as well.
        AdManager.adView = null;
        View row = new AdPreference(again).onCreateView(new LinearLayout(again));
        assertSame(AdManager.adView, banner(row));
    }
}
