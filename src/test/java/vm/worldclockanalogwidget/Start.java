/*
 * Runs as a plain program: main hands the class to JUnit so the Robolectric runner sets up the
 * Android environment, prints each failure's trace and exits 0 on success, 1 otherwise. Its one
 * test places the widgets, gets weather for the first, then renders each widget face and the
 * launcher screen to files.
 */
package vm.worldclockanalogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import changes.ClockChangeNotifier;
import weatherserver.WeatherServer;

/**
 * The start (README): boots the app in Robolectric, its host here, places one widget of each size
 * through its provider, turns weather on for the L widget with the weather server stand-in on
 * loopback, opens the launcher screen, and writes what they show to PNG files under target/start,
 * printing each path and the texts it sees. Not a test: surefire runs *Test classes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        File out = new File("target/start");
        out.mkdirs();
        Host.runTasksAtOnce();
        Class<?>[] providers = {MainAppWidgetProvider_L.class, MainAppWidgetProvider_S.class, MainAppWidgetProvider_XL.class};
        int[] ids = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            // asSubclass checks each class at run time; ids[i] belongs to providers[i].
            ids[i] = Host.place(providers[i].asSubclass(AppWidgetProvider.class));
        }
        // Weather on for the L widget, from the weather server on this machine.
        ServerSocket server = WeatherServer.start(0);
        // Port 0 picks any free port, and the weather code reads its base URL from this property.
        System.setProperty("weather.base.url", WeatherServer.baseUrl(server));
        // Coordinates are set as strings for size 0 of the first widget, for the weather request
        // below.
        new WidgetPrefs().setCityLatitude(app, 0, "45.815", ids[0]);
        new WidgetPrefs().setCityLongitude(app, 0, "15.982", ids[0]);
        WidgetPrefs.ClockSettings clock = WidgetPrefs.clockSettings.get(ids[0]);
        clock.displayWeather = true;
        // The flag is set on the in-memory settings and then stored, before the update is
        // requested.
        ClockChangeNotifier.storeSettings(ids[0], WidgetPrefs.clockSettings, clock, 0, ids[0]);
        WidgetPrefs.requestWeatherUpdate(0, ids[0]);
        // Advancing the main looper 1300 ms runs everything due by then, so the request can
        // complete before temperature and icon are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        System.out.println("weather server " + WeatherServer.baseUrl(server) + ": L widget " + ids[0] + " shows "
                + WidgetPrefs.getWeatherTemperature(0, ids[0]) + " C, icon " + WidgetPrefs.getWeatherIcon(0, ids[0]));
        // Stopped before rendering, so the faces draw from what was already stored.
        WeatherServer.stop(server);
        for (int i = 0; i < providers.length; i++) {
            File png = new File(out, providers[i].getSimpleName() + ".png");
            write(Host.face(ids[i]), png);
            System.out.println(providers[i].getSimpleName() + " widget " + ids[i] + ": " + png.getPath()
                    + " texts " + Host.texts(Host.widgets().getViewFor(ids[i]), new StringBuilder()));
        }
        Activity screen = Robolectric.buildActivity(MainInfoScreen.class).setup().get();
        Host.settle();
        View root = screen.getWindow().getDecorView();
        // Sized to the decor view's laid-out size; createBitmap throws if either side is zero.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(out, "MainInfoScreen.png");
        write(shot, png);
        System.out.println("MainInfoScreen: " + png.getPath() + " texts " + Host.texts(root, new StringBuilder()));
    }

    static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality 100 is ignored; try-with-resources closes the stream
            // even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
