/*
 * Checks the sunset alarm path for one XL widget at size 2, with the clock held at 15:00 on
 * 2024-06-21 in Belgrade. Turning the setting on schedules alarms; each alarm's saved intent
 * starts SunsetAlarmService, which posts on the "alarm" channel, and the notification opens
 * SunsetAlarm. fire() replays an alarm by setting the clock to its trigger time and starting the
 * service with its saved intent. Expected times come from WakeupServiceTest.sunAt at zenith
 * 90.83333 for sunset and 96 for dusk.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import vm.worldclockanalogwidget.light.R;

/** Sunset alarms: the alarms set from the widget's place, the service they start, the alarm screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunsetAlarmTest {

    static final DateTime NOW = new DateTime(2024, 6, 21, 15, 0, WakeupServiceTest.BELGRADE);
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The XL widget placed in setUp and located in Belgrade.
     */
    int id;

    @Before
    public void setUp() {
        Host.reset();
        WidgetJobsTest.fixTime(NOW);
        id = Host.place(MainAppWidgetProvider_XL.class);
        WakeupServiceTest.inBelgrade(id, false);
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** As the settings screen turns it on (its preference keeps the value). */
    void alarmOn() {
        // Size index 2 is the XL widget's; the settings are saved after the value is set.
        new WidgetPrefs().setSunsetAlarm(2, true, id);
        WidgetPrefs.saveClockSettings(app, 2, id);
    }

    List<ScheduledAlarm> sunsetAlarms() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Keeps only alarms whose PendingIntent starts SunsetAlarmService, so other alarms do not
        // count.
        alarms.removeIf(a -> !SunsetAlarmService.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()));
        return alarms;
    }

    /** Starts the service the way the alarm with this notice does, at the alarm's time. */
    void fire(int notice) {
        for (ScheduledAlarm alarm : sunsetAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Notices used here are 60, 0 and -1, so with the 99 default an intent without a
            // notice never matches.
            if (intent.getIntExtra("Notice", 99) == notice) {
                // Triggers are on the elapsed clock; adding NOW and subtracting the current
                // elapsed time gives wall time, rounded to whole minutes, e.g. a trigger one hour
                // ahead gives 16:00.
                long at = NOW.getMillis() + alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
                WidgetJobsTest.fixTime(new DateTime(Math.round(at / 60000.0) * 60000));
                Robolectric.buildService(SunsetAlarmService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    static String text(android.app.Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    List<Notification> alarmNotifications() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Keeps only notifications on the "alarm" channel.
        all.removeIf(n -> !"alarm".equals(n.getChannelId()));
        return all;
    }

    @Test
    public void turningTheAlarmOnSetsAlarmsBeforeSunsetAndAtDuskForTheWidgetsPlace() {
        alarmOn();
        // Sun times are moved onto the elapsed clock. Alarms fall 120, 60, 30 and 15 minutes
        // before sunset, then at sunset and dusk: a 20:30 sunset gives 18:30, 19:30, 20:00, 20:15
        // and 20:30.
        long sunset = WakeupServiceTest.sunAt(NOW, 90.83333, true).getMillis() - NOW.getMillis() + SystemClock.elapsedRealtime();
        long dusk = WakeupServiceTest.sunAt(NOW, 96, true).getMillis() - NOW.getMillis() + SystemClock.elapsedRealtime();
        long[] expected = {sunset - 120 * 60000, sunset - 60 * 60000, sunset - 30 * 60000, sunset - 15 * 60000, sunset, dusk};
        List<ScheduledAlarm> alarms = sunsetAlarms();
        assertEquals(6, alarms.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(i).getType());
            // List order is relied on, with a one-second tolerance on each time.
            assertEquals(expected[i], alarms.get(i).getTriggerAtMs(), 1000);
            assertEquals(id, shadowOf(alarms.get(i).operation).getSavedIntent().getIntExtra("appWidgetId", 0));
        }
    }

    @Test
    public void theAlarmAnHourBeforeSunsetNotifiesAndItsScreenShowsTimesAndButtonsWork() {
        alarmOn();
        fire(60);
        Notification notification = alarmNotifications().get(0);
        assertEquals("Sunset alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        // Notice 60 reads as 1 h 0 min.
        assertEquals("Belgrade: 1 h 0 min to sunset", notification.extras.getString(Notification.EXTRA_TEXT));

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SunsetAlarm.class.getName(), open.getComponent().getClassName());
        DateTime dusk = WakeupServiceTest.sunAt(NOW, 96, true);
        DateTime sunset = WakeupServiceTest.sunAt(NOW, 90.83333, true);
        ActivityController<SunsetAlarm> screen = Robolectric.buildActivity(SunsetAlarm.class, open).setup();
        // The title shows one hour before sunset, the time this alarm went off.
        assertEquals(String.format("Belgrade (%d:%02d): \n", sunset.getHourOfDay() - 1, sunset.getMinuteOfHour()), text(screen.get(), R.id.sunsetalarm_title));
        // Minutes to dark are dusk minus sunset plus the 60 to sunset; a dusk 35 minutes after
        // sunset gives 95.
        assertEquals("60 min to sunset at " + sunset.toString("H:mm") + "\n" + ((dusk.getMillis() - sunset.getMillis()) / 60000 + 60)
                + " min to dark at " + dusk.toString("H:mm"), text(screen.get(), R.id.sunsetalarm_text));

        // The chart button shows the buy text and starts nothing, and the screen stays open.
        screen.get().findViewById(R.id.sunsetalarm_chart).performClick();
        assertEquals(app.getString(R.string.buy_information), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        assertFalse(screen.get().isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(WidgetPrefs.sunsetAlarmIds[2]) + id, false));
        // Stop finishes the screen and turns the alarm setting off; the true default makes a
        // missing key fail.
        screen.get().findViewById(R.id.sunsetalarm_stop).performClick();
        assertTrue(screen.get().isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(WidgetPrefs.sunsetAlarmIds[2]) + id, true));

        SunsetAlarm again = Robolectric.buildActivity(SunsetAlarm.class, open).setup().get();
        // A second screen from the same intent closes through OK.
        again.findViewById(R.id.sunsetalarm_ok).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void atSunsetAndDuskTheTextsSaySoAndOffTimeOrOffAlarmsPostNothing() {
        alarmOn();
        // Notice 0 is the sunset alarm and -1 the dusk alarm.
        fire(0);
        fire(-1);
        List<Notification> posted = alarmNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(n -> "Belgrade: The sun sets now.".equals(n.extras.getString(Notification.EXTRA_TEXT))));
        assertTrue(posted.stream().anyMatch(n -> "Belgrade: It gets dark now.".equals(n.extras.getString(Notification.EXTRA_TEXT))));

        Intent early = shadowOf(sunsetAlarms().get(0).operation).getSavedIntent();
        WidgetJobsTest.fixTime(NOW);
        // The first listed alarm's intent, started at NOW rather than its own time, posts nothing.
        Robolectric.buildService(SunsetAlarmService.class, early).create().startCommand(0, 1);
        new WidgetPrefs().setSunsetAlarm(2, false, id);
        // With the alarm off, even an alarm at its own time posts nothing: the count stays 2.
        fire(60);
        assertEquals(2, alarmNotifications().size());
    }

    /** Without a widget id the alarm screen and the chart it opens stay blank and don't crash. */
    @Test
    public void withoutAWidgetIdTheAlarmAndChartScreensStayBlank() {
        Intent none = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // windowFocusChanged(true) runs the focus callback too, so that path also runs with no
        // widget id.
        SunsetAlarm alarm = Robolectric.buildActivity(SunsetAlarm.class, none).setup().windowFocusChanged(true).get();
        assertNull(alarm.findViewById(R.id.sunsetalarm_image));
        assertNull(Robolectric.buildActivity(SunChart.class, none).setup().get().adapter);
    }
}
