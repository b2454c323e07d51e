package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

/** The repaint timer's rules: second-hand timing and the lag guard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmSchedulerTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    int placeWithSecondHand() {
        int id = Host.place(MainAppWidgetProvider_S.class);
        new WidgetPrefs().setUseSecond(app, 1, true, id);
        WidgetPrefs.saveClockSettings(app, 1, id);
        Host.settle();
        return id;
    }

    @Test
    public void withTheSecondHandTheNextRepaintIsAtTheNextFullSecondButNeverWithin150Ms() {
        WidgetJobsTest.fixTime(new DateTime(2024, 6, 21, 10, 15, 20, 300));
        placeWithSecondHand();
        long due = SystemClock.uptimeMillis() + 700;
        assertEquals(due, WidgetJobsTest.nextTaskAt());
        WidgetJobsTest.fixTime(new DateTime(2024, 6, 21, 10, 15, 21, 900));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(due + 1100, WidgetJobsTest.nextTaskAt());
    }

    /** Each late tick lands 10 s after the last one, as when the device holds the timer back. */
    void lateTicks(int id, int count) {
        WidgetJobsTest.send(WidgetJobsTest.REPAINT, id, MainAppWidgetProvider_S.class);
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            Host.settle();
        }
    }

    @Test
    public void repeatedLateTicksTurnTheSecondHandOffAndTellWhyUnlessTheUserKeepsIt() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = placeWithSecondHand();
        lateTicks(id, 5);
        assertTrue(WidgetPrefs.getUseSecond(1, id));
        lateTicks(id, 2);
        assertFalse(WidgetPrefs.getUseSecond(1, id));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(app.getString(WidgetPrefs.useSecondHandIds[1]) + id, true));
        assertEquals(WidgetPrefs.getCustomTimeZoneName(1, id) + ": the second hand kept lagging and was turned off.",
                shadowOf(notifications).getNotification(id).extras.getString("android.text"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(WidgetPrefs.disableSecondHandIds[0]), false).commit();
        int kept = placeWithSecondHand();
        lateTicks(kept, 8);
        assertTrue(WidgetPrefs.getUseSecond(1, kept));
        assertEquals(null, shadowOf(notifications).getNotification(kept));
    }
}
