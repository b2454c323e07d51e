/*
 * Checks how a simulated location fix reaches large widgets. A widget with track-me set takes the
 * fix's coordinates, the default place name and a redraw, while one without track-me takes only
 * the coordinates and keeps its name. place stores the track-me flag under the id the new widget
 * will get, before placing it. fix feeds a GPS fix through the shadow LocationManager and lets the
 * work settle.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/** Track-me: a location fix moves the widget to where the device is (unpaid: under the default name). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTrackMeTest {

    final Application app = RuntimeEnvironment.getApplication();
    final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        Host.reset();
        // a device that has been up a while: the app asks for a fix at most once a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    /**
     * The flag must be in the preferences before the widget exists, so the key uses the count of L
     * widgets plus one. That matches the new id only while the host numbers widgets from 1 and
     * only L widgets have been placed.
     */
    int place(boolean trackMe) {
        // the widget id the host gives next
        String key = app.getString(WidgetPrefs.trackMeIds[0]) + (AppWidgetManager.getInstance(app)
                .getAppWidgetIds(new ComponentName(app, MainAppWidgetProvider_L.class)).length + 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, trackMe).commit();
        return Host.place(MainAppWidgetProvider_L.class);
    }

    void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix carries the current wall time and elapsed time, as a fix taken now would.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
        Host.settle();
    }

    @Test
    public void aFixMovesTheWidgetThereNamesItTheDefaultCityUnpaidAndRedrawsIt() {
        int id = place(true);
        Bitmap before = Host.face(id);
        fix(44.8, 20.46);
        // Compared as floats with 0.001 leeway, because the coordinates are read back as floats.
        assertEquals(44.8f, WidgetPrefs.getCityLatitude(0, id), 0.001f);
        assertEquals(20.46f, WidgetPrefs.getCityLongitude(0, id), 0.001f);
        // An unpaid widget gets the default name, both in the face text and in the saved name
        // preference.
        assertEquals("[My location] ", Host.texts(Host.widgets().getViewFor(id), new StringBuilder()).toString());
        assertEquals("My location", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(WidgetPrefs.customTimezoneNameIds[0]) + id, null));
        assertNotSame(before, Host.face(id));
    }

    @Test
    public void withoutTrackMeAFixOnlyPlacesAWidgetWhosePlaceWasUnknown() {
        int id = place(false);
        // The name read before the fix must survive it, since only the coordinates change.
        String name = WidgetPrefs.getCustomTimeZoneName(0, id);
        fix(44.8, 20.46);
        assertEquals(44.8f, WidgetPrefs.getCityLatitude(0, id), 0.001f);
        assertEquals(name, WidgetPrefs.getCustomTimeZoneName(0, id));
    }
}
