/*
 * Tests the keep-alive service under Robolectric. It covers the foreground notification, the
 * receivers it registers for screen and clock broadcasts, sleeping and waking the widget faces on
 * screen off and on, and the sun notification text. Expected sun times are rebuilt by sunAt with
 * the same calculators and Belgrade's real offset for the day, then formatted by until. Tests fix
 * the time through WidgetJobsTest.fixTime, and tearDown restores Joda's system clock.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import app.crypto.SolarCalculator;
import app.solar.SunCalc;

/** The keep-alive service: its notification, the screen and clock broadcasts, the sun notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WakeupServiceTest {

    /**
     * Gives both the UTC offset passed to the calculators and the day the result is placed on.
     */
    static final DateTimeZone BELGRADE = DateTimeZone.forID("Europe/Belgrade");
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    ServiceController<WakeupService> start() {
        // Only create() is run, not a start command; settling lets work posted during creation
        // finish.
        ServiceController<WakeupService> service = Robolectric.buildService(WakeupService.class).create();
        Host.settle();
        return service;
    }

    /** Belgrade's place and zone for an XL widget, with its sunset alarm on or off. */
    static void inBelgrade(int id, boolean alarm) {
        // Edits the cached settings object and then saves it for size slot 2, the XL widget. The
        // alternative time zone is switched on so the widget uses Belgrade's zone.
        WidgetPrefs.ClockSettings settings = WidgetPrefs.clockSettings.get(id);
        settings.cityLatitude = 44.8f;
        settings.cityLongitude = 20.46f;
        settings.timezoneEntry = "Europe/Belgrade";
        settings.useAlternativeTimezone = true;
        settings.customTimezoneName = "Belgrade";
        settings.sunsetAlarm = alarm;
        WidgetPrefs.saveClockSettings(RuntimeEnvironment.getApplication(), 2, id);
    }

    /** The instant SunCalc (setting) or SolarCalculator (rising) gives for Belgrade on that day. */
    static DateTime sunAt(DateTime day, double zenith, boolean setting) {
        // On 21 June Belgrade's offset is 7,200,000 ms, which divides to 2.0 hours.
        double offset = BELGRADE.getOffset(day.getMillis()) / 3600000.0;
        if (setting) {
            SunCalc.computeMinutes(44.8f, 20.46f, offset, day.getDayOfYear(), zenith);
        } else {
            SolarCalculator.computeMinutes(44.8f, 20.46f, offset, day.getDayOfYear(), zenith);
        }
        // minutes counts from midnight; the cast drops any fraction before adding it to the start
        // of Belgrade's day.
        double minutes = setting ? SunCalc.minutes : SolarCalculator.minutes;
        return day.withZone(BELGRADE).withTimeAtStartOfDay().plusMinutes((int) minutes);
    }

    static String until(DateTime now, DateTime then) {
        // For example, 15:00 to 20:31 is 331 minutes, giving "5 h 31 min". The hours part always
        // appears, as in "0 h 45 min", unlike the at() helper in SunsetBrowserScreenTest.
        int minutes = (int) ((then.getMillis() - now.getMillis()) / 60000);
        return minutes / 60 + " h " + minutes % 60 + " min";
    }

    Notification sunNotification() {
        // Reads the sun notification back by the id the service posts it under.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(20042016);
    }

    @Test
    public void serviceRunsInForegroundAndScreenOffPutsWidgetsToSleepUntilScreenOn() {
        WidgetJobsTest.fixTime(new DateTime(2024, 6, 21, 10, 15, 0, 0));
        int l = Host.place(MainAppWidgetProvider_L.class);
        int xl = Host.place(MainAppWidgetProvider_XL.class);
        ServiceController<WakeupService> service = start();
        // The service must have gone into the foreground, and its small icon must resolve to a
        // loadable drawable.
        Notification foreground = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(2131230867, foreground.getSmallIcon().getResId());
        assertNotNull(foreground.getSmallIcon().loadDrawable(app));
        // Creating the service registers receivers for all four broadcasts.
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            assertTrue(action, shadowOf(app).hasReceiverForIntent(new Intent(action)));
        }

        Bitmap awake = Host.face(l);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.settle();
        Bitmap asleep = Host.face(l);
        Bitmap expected = Bitmap.createBitmap(asleep.getWidth(), asleep.getHeight(), Bitmap.Config.ARGB_8888);
        new ClockFaceDrawer().drawClock(expected, 0, l, 3);
        // Screen off replaces the L face with exactly what drawClock renders with these arguments,
        // and that image differs from the awake face.
        assertTrue(expected.sameAs(asleep));
        assertTrue(!awake.sameAs(asleep));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Three idle minutes later the face is still the same Bitmap object, so nothing redraws
        // while the screen is off.
        assertSame(asleep, Host.face(l));

        WidgetJobsTest.mark(xl);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Host.settle();
        // Screen on restores the awake face for L, redraws the marked XL widget at width 360, and
        // schedules a next task.
        assertTrue(awake.sameAs(Host.face(l)));
        assertEquals(360, Host.face(xl).getWidth());
        assertTrue(WidgetJobsTest.nextTaskAt() > 0);
        service.destroy();
        // Destroying the service unregisters its receivers.
        assertTrue(!shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void clockAndZoneChangesRedrawEveryWidget() {
        int l = Host.place(MainAppWidgetProvider_L.class);
        int s = Host.place(MainAppWidgetProvider_S.class);
        start();
        for (String action : new String[] {Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // Both widgets are marked again before each broadcast, so each action is checked on
            // its own.
            WidgetJobsTest.mark(l, s);
            app.sendBroadcast(new Intent(action));
            Host.settle();
            assertEquals(action, 360, Host.face(l).getWidth());
            assertEquals(action, 360, Host.face(s).getWidth());
        }
    }

    @Test
    public void oneSunsetAlarmGivesItsCitysTimeToSunsetOrBeforeSunriseToSunrise() {
        DateTime afternoon = new DateTime(2024, 6, 21, 15, 0, BELGRADE);
        WidgetJobsTest.fixTime(afternoon);
        inBelgrade(Host.place(MainAppWidgetProvider_XL.class), true);
        start();
        // With a single alarm the title is the widget's custom city name.
        assertEquals("Belgrade", sunNotification().extras.getString(Notification.EXTRA_TITLE));
        // In the afternoon the text counts to sunset (90.83333) and then to dark (96), using the
        // SunCalc path.
        assertEquals(until(afternoon, sunAt(afternoon, 90.83333, true)) + " to sunset\n"
                + until(afternoon, sunAt(afternoon, 96, true)) + " to dark", sunNotification().extras.getString(Notification.EXTRA_TEXT));

        DateTime night = new DateTime(2024, 6, 21, 3, 0, BELGRADE);
        WidgetJobsTest.fixTime(night);
        // Called directly after the clock moves, so the notification is rebuilt without restarting
        // the service.
        WakeupService.showSunNotification();
        // At 3:00, before sunrise, the text counts to dawn (96) and then to sunrise (90.83333),
        // using the SolarCalculator path.
        assertEquals(until(night, sunAt(night, 96, false)) + " to dawn\n"
                + until(night, sunAt(night, 90.83333, false)) + " to sunrise", sunNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void noneOrSeveralSunsetAlarmsGiveTheGeneralTexts() {
        int first = Host.place(MainAppWidgetProvider_XL.class);
        inBelgrade(first, false);
        start();
        // With no alarm on, both the title and the text are the general ones.
        assertEquals("Sun times", sunNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("No sunset alarm is on.", sunNotification().extras.getString(Notification.EXTRA_TEXT));
        inBelgrade(first, true);
        inBelgrade(Host.place(MainAppWidgetProvider_XL.class), true);
        WakeupService.showSunNotification();
        // Two widgets with alarms on also give general texts rather than either city's times.
        assertEquals("Sunset alarms", sunNotification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sunset alarms are on for several clocks.", sunNotification().extras.getString(Notification.EXTRA_TEXT));
    }
}
