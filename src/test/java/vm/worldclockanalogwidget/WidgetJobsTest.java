/*
 * Drives the widget providers through the broadcasts a launcher and the app send, then checks the
 * drawn faces, the scheduled main-looper tasks, the alarm queue and the saved preferences. Helpers
 * fix the Joda clock, send a broadcast and let it settle, and stamp a 1 x 1 marker on faces, so a
 * face that is still 1 pixel wide proves nothing repainted it. Another helper counts the app's own
 * REPAINT broadcasts. Host.reset runs before each test and the real clock is restored after it,
 * because several tests fix the time to get an exact next-minute delay.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.time.Duration;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import vm.worldclockanalogwidget.light.R;

/** The provider jobs: place, repaint, repaint all, clone, resize, delete and disable. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetJobsTest {

    /**
     * The action the app posts to itself each minute. repaintsOf matches it by this text.
     */
    static final String REPAINT = "vm.worldclockanalogwidget.REPAINT";
    final Application app = RuntimeEnvironment.getApplication();

    /** The app's clock (Joda) stands at this time. */
    static void fixTime(DateTime time) {
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    }

    static void send(String action, int id, Class<?> provider) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), provider).setAction(action);
        // An id of 0 sends no widget extra, which is how REPAINT_ALL reaches a whole provider.
        // Settling afterwards lets the receiver's work finish before the test looks.
        RuntimeEnvironment.getApplication().sendBroadcast(id == 0 ? intent : intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Host.settle();
    }

    /** Puts a 1 x 1 marker on the faces, so a later redraw shows. */
    static void mark(int... ids) {
        RemoteViews views = new RemoteViews(RuntimeEnvironment.getApplication().getPackageName(), R.layout.widget);
        // Any real redraw replaces this bitmap, so a face width other than 1 afterwards shows that
        // a repaint happened.
        views.setImageViewBitmap(R.id.MainImageView, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()).updateAppWidget(ids, views);
    }

    /** Uptime of the main looper's next task, 0 when none. */
    static long nextTaskAt() {
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
    }

    /** REPAINT broadcasts sent for a widget (the app tells them apart by their data URI). */
    static long repaintsOf(int id) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Intents sent through send() carry no data URI, so only the REPAINT broadcasts the app
        // built for this widget are counted.
        return sent.stream().filter(i -> REPAINT.equals(i.getAction()) && Uri.parse("vm://widget/id/" + id).equals(i.getData())).count();
    }

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void placingDrawsTheFaceOpensTheSizesSettingsAndStartsTheWakeupService() {
        Class<?>[] providers = {MainAppWidgetProvider_L.class, MainAppWidgetProvider_S.class, MainAppWidgetProvider_XL.class};
        Class<?>[] settings = {PreferencesFragmented_L.class, PreferencesFragmented_S.class, PreferencesFragmented_XL.class};
        // Sizes 0, 1 and 2 are L, S and XL. The same index picks the provider, its settings screen
        // and the HQ level read back.
        for (int size = 0; size < 3; size++) {
            int id = Host.place(providers[size].asSubclass(AppWidgetProvider.class));
            // Face width is 12 pixels per HQ level. The 360-pixel L face expected in later tests
            // therefore means level 30.
            assertEquals(12 * WidgetPrefs.getHQModeLevel(size, id), Host.face(id).getWidth());
            // Tapping the face must open that size's settings screen, carrying the same widget id.
            Host.widgets().getViewFor(id).findViewById(R.id.MainImageView).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(settings[size].getName(), opened.getComponent().getClassName());
            assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
        // Placing also stores the factory theme version. The default "0" makes this check fail if
        // the version was never written.
        assertTrue(Long.parseLong(app.getSharedPreferences(app.getPackageName() + "_FactoryThemes", Context.MODE_PRIVATE).getString("Version", "0")) >= 216);
        // API 31+: the service is started by an exact alarm a second later.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(WakeupService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.getTriggerAtMs());
    }

    @Test
    public void repaintRedrawsAndPostsTheNextRepaintAtTheNextMinute() {
        // The time is 20.3 s past the minute, so the next minute starts 60000 - 20300 = 39700 ms
        // later.
        fixTime(new DateTime(2024, 6, 21, 10, 15, 20, 300));
        int id = Host.place(MainAppWidgetProvider_L.class);
        mark(id);
        send(REPAINT, id, MainAppWidgetProvider_L.class);
        Bitmap face = Host.face(id);
        assertEquals(360, face.getWidth());
        long due = SystemClock.uptimeMillis() + 39700;
        assertEquals(due, nextTaskAt());
        // Setting the clock to the exact minute before idling makes the posted repaint see that
        // minute, so it posts the next one a full 60000 ms after the first due time.
        fixTime(new DateTime(2024, 6, 21, 10, 16, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(39700));
        assertEquals(1, repaintsOf(id));
        // A new bitmap object shows that the idle repaint drew again instead of leaving the
        // earlier face.
        assertNotSame(face, Host.face(id));
        assertEquals(due + 60000, nextTaskAt());
    }

    @Test
    public void repaintPaintsNothingWhileTheScreenIsOffOrTheSettingsAreInFront() {
        int id = Host.place(MainAppWidgetProvider_S.class);
        mark(id);
        // While the settings screen is in front, a repaint draws nothing but still posts the next
        // one.
        PreferencesFragmented_L.inForeground = true;
        send(REPAINT, id, MainAppWidgetProvider_S.class);
        assertEquals(1, Host.face(id).getWidth());
        assertTrue(nextTaskAt() > SystemClock.uptimeMillis());
        // With the screen off, and after two minutes for the pending repaint to run out, a repaint
        // neither draws nor posts another, so no main-looper task is left.
        WidgetPrefs.screenOff = true;
        PreferencesFragmented_L.inForeground = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        send(REPAINT, id, MainAppWidgetProvider_S.class);
        assertEquals(1, Host.face(id).getWidth());
        assertEquals(0, nextTaskAt());
    }

    @Test
    public void repaintAllRedrawsEveryWidgetOfThatProviderOnly() {
        int l1 = Host.place(MainAppWidgetProvider_L.class);
        int l2 = Host.place(MainAppWidgetProvider_L.class);
        int s = Host.place(MainAppWidgetProvider_S.class);
        mark(l1, l2, s);
        // Sent to the L provider with no widget id: both L faces are redrawn at 360 pixels, while
        // the S face keeps its 1-pixel marker.
        send("vm.worldclockanalogwidget.REPAINT_ALL", 0, MainAppWidgetProvider_L.class);
        assertEquals(360, Host.face(l1).getWidth());
        assertEquals(360, Host.face(l2).getWidth());
        assertEquals(1, Host.face(s).getWidth());
    }

    @Test
    public void cloneCopiesTheSourceLookToEveryWidgetOfEachProviderButNotItsPlace() {
        int l = Host.place(MainAppWidgetProvider_L.class);
        int s = Host.place(MainAppWidgetProvider_S.class);
        int xl = Host.place(MainAppWidgetProvider_XL.class);
        WidgetPrefs prefs = new WidgetPrefs();
        // Size 2 is XL. The look and a custom place name are set on the XL widget and saved, and
        // then the L and S widgets get markers.
        prefs.setHandColour(app, 2, 0xff123456, xl);
        prefs.setHourHandsType(app, 2, 7, xl);
        prefs.setHourMarksType(app, 2, 3, xl);
        prefs.setCustomTimeZoneName(app, 2, "Belgrade", xl);
        WidgetPrefs.saveClockSettings(app, 2, xl);
        Host.settle();
        mark(l, s);
        // as the settings screen sends it, one broadcast per provider
        for (Class<?> provider : new Class<?>[] {MainAppWidgetProvider_L.class, MainAppWidgetProvider_S.class, MainAppWidgetProvider_XL.class}) {
            // The data URI carries the source id in the same form as the app's REPAINT intents,
            // and the extras name the source widget and its size.
            app.sendBroadcast(new Intent(app, provider).setAction("vm.worldclockanalogwidget.CLONE").setData(Uri.parse("vm://widget/id/" + xl))
                    .putExtra("appWidgetId", xl).putExtra("vm.worldclockanalogwidget.Size", 2));
        }
        Host.settle();
        // Clearing the in-memory settings makes the checks below read what the clone saved, not
        // what is cached.
        WidgetPrefs.clockSettings.clear();
        int[][] targets = {{0, l}, {1, s}};
        for (int[] t : targets) {
            WidgetPrefs.loadClockSettings(app, t[0], t[1]);
            assertEquals(0xff123456, WidgetPrefs.getHandColour(t[0], t[1]));
            assertEquals(7, WidgetPrefs.getHourHandsType(t[0], t[1]));
            assertEquals(3, WidgetPrefs.getHourMarksType(t[0], t[1]));
            // The place name is not copied, so each target keeps its own.
            assertFalse("Belgrade".equals(WidgetPrefs.getCustomTimeZoneName(t[0], t[1])));
            // Each target is redrawn: its marker is replaced by a 360-pixel face.
            assertEquals(360, Host.face(t[1]).getWidth());
        }
    }

    @Test
    public void resizeSetsAndSavesTheHqLevelFromTheMaxSizeWithinOneToThreeBaseSteps() {
        int id = Host.place(MainAppWidgetProvider_L.class);
        // Each row holds the max width, the max height and the HQ level expected as stored text.
        // 300 by 250 gives 54, 100 by 100 gives 30, 1000 by 900 gives 90, and a width of 0 with a
        // height of 900 still gives 90, so the larger side is what counts.
        int[][] cases = {{300, 250, 54}, {100, 100, 30}, {1000, 900, 90}, {0, 900, 90}};
        for (int[] c : cases) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, c[0]);
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, c[1]);
            AppWidgetManager.getInstance(app).updateAppWidgetOptions(id, options);
            Host.settle();
            assertEquals(String.valueOf(c[2]), PreferenceManager.getDefaultSharedPreferences(app)
                    .getString(app.getString(WidgetPrefs.useHqModeIds[0]) + id, null));
        }
        // With the cache cleared, the repaint must read the saved level 90 and draw a face 12 * 90
        // = 1080 pixels wide.
        WidgetPrefs.clockSettings.clear();
        send(REPAINT, id, MainAppWidgetProvider_L.class);
        assertEquals(12 * 90, Host.face(id).getWidth());
    }

    @Test
    public void deleteStopsThatWidgetsRepaintsAndDisablePaintsDisabledOnIdsStillListed() {
        fixTime(new DateTime(2024, 6, 21, 10, 15, 20, 300));
        int gone = Host.place(MainAppWidgetProvider_S.class);
        int last = Host.place(MainAppWidgetProvider_S.class);
        // Each REPAINT starts that widget's chain of per-minute repaints.
        send(REPAINT, gone, MainAppWidgetProvider_S.class);
        send(REPAINT, last, MainAppWidgetProvider_S.class);
        ComponentName provider = new ComponentName(app, MainAppWidgetProvider_S.class);
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, gone, MainAppWidgetProvider_S.class);
        // Three minutes later, the deleted widget has had no repaint broadcast, while the
        // remaining one has had at least one per minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, repaintsOf(gone));
        assertTrue(repaintsOf(last) >= 3);
        send(AppWidgetManager.ACTION_APPWIDGET_DELETED, last, MainAppWidgetProvider_S.class);
        // Disabling comes after the last widget is deleted. After settling, further idling must
        // add no REPAINT broadcasts.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
        Host.settle();
        long before = repaintsOf(last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(before, repaintsOf(last));
        Bitmap killed = BitmapFactory.decodeResource(app.getResources(), R.drawable.killed_s);
        // Both ids, including the one deleted first, show the disabled text and the killed_s
        // image.
        for (int id : new int[] {gone, last}) {
            assertEquals("[Disabled] ", Host.texts(Host.widgets().getViewFor(id), new StringBuilder()).toString());
            assertTrue(killed.sameAs(Host.face(id)));
        }
        // Disabling also stops SunsetAlarmService.
        assertEquals(SunsetAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
