/*
 * Checks that a weather request from a placed large widget reaches a local test server, that the
 * answer's temperature and icon are stored for that widget and drawn on its face, and that a
 * refused connection stores fixed failure values instead. setUp fixes the clock, starts the
 * server, points the app at it through a system property, places the widget and stores its
 * coordinates. tearDown undoes the clock, the property and the server in turn. Both tests go
 * through showWeather, which needs the widget that setUp placed.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.net.ServerSocket;

import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherTest {
    private ServerSocket server;
    private int id;

    @Before
    public void setUp() throws Exception {
        Host.runTasksAtOnce();
        // A fixed clock keeps the hands still between the two faces compared below.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2026, 6, 1, 10, 10).getMillis());
        // Port 0 is passed to the server, and the app learns the real address only through the
        // weather.base.url property set next, so that property must be in place before any request
        // is made.
        server = WeatherServer.start(0);
        System.setProperty("weather.base.url", WeatherServer.baseUrl(server));
        id = Host.place(MainAppWidgetProvider_L.class);
        WidgetPrefs prefs = new WidgetPrefs();
        prefs.setCityLatitude(MyApplication.appContext, 0, "45.815", id);
        prefs.setCityLongitude(MyApplication.appContext, 0, "15.982", id);
    }

    @After
    public void tearDown() throws Exception {
        DateTimeUtils.setCurrentMillisSystem();
        System.clearProperty("weather.base.url");
        WeatherServer.stop(server);
    }

    /** Turns weather on as the settings switch does, asks for it, and runs what the answer starts. */
    private void showWeather() {
        WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(id);
        clock.displayWeather = true;
        changes.ClockChangeNotifier.storeSettings(id, WidgetPrefs.clockSettings, clock, 0, id);
        WidgetPrefs.requestWeatherUpdate(0, id);
        // 1300 ms of main-looper time lets the delayed work started by the request and its answer
        // run before the test reads the stored values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
    }

    @Test
    public void fetchedWeatherIsSavedAndDrawn() throws Exception {
        // An immutable copy, so a later redraw cannot change the face that the weather face is
        // compared against.
        Bitmap without = Host.face(id).copy(Bitmap.Config.ARGB_8888, false);
        showWeather();
        JSONObject answer = new JSONObject(WeatherServer.lastAnswer);
        // The app keeps the answer's kelvin as a float before it rounds, so the expected value does too.
        float celsius = Math.round((float) answer.getJSONObject("main").getDouble("temp") - 273.15);
        String icon = answer.getJSONArray("weather").getJSONObject(0).getString("icon");
        assertEquals(celsius, WidgetPrefs.getWeatherTemperature(0, id), 0f);
        assertEquals(icon, WidgetPrefs.getWeatherIcon(0, id));
        assertEquals(45.815, answer.getJSONObject("coord").getDouble("lat"), 0.001);
        assertFalse("the weather corner is drawn", without.sameAs(Host.face(id)));
    }

    @Test
    public void refusedRequestSavesTheFailureValues() throws Exception {
        // With the server stopped before the request, the connection fails, so the app must fall
        // back to the failure values checked below.
        WeatherServer.stop(server);
        showWeather();
        assertEquals(-100f, WidgetPrefs.getWeatherTemperature(0, id), 0f);
        assertEquals("wx", WidgetPrefs.getWeatherIcon(0, id));
    }
}
