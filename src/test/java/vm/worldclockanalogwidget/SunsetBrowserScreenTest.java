/*
 * Drives the sunset browser activity under Robolectric and checks four things. Each placed widget
 * gets its own pager page, and that page's title and text match what the test rebuilds from the
 * same SunCalc and SolarCalculator calls. The alarm switch writes a per-widget preference, and a
 * reopened browser lands on the widget whose alarm is on. The chart and picture controls respond
 * to click and long press. Tests freeze Joda's clock with setCurrentMillisFixed, so the page text
 * and the expected strings see the same instant. The helpers placeIn, open and text each end with
 * Host.settle, so posted work has run before any view is read.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import app.crypto.SolarCalculator;
import app.solar.SunCalc;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vm.worldclockanalogwidget.light.R;

/** SunsetBrowser, as WakeupService's notification opens it: one page per placed widget. */
@RunWith(RobolectricTestRunner.class)
public class SunsetBrowserScreenTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.runTasksAtOnce();
        // The two id lists are static, so they are cleared here to stop a list cached by an
        // earlier test from being reused.
        WidgetPrefs.widgetIdsType1 = null;
        WidgetPrefs.typeOneIds = null;
    }

    @After
    public void tearDown() {
        // Tests freeze Joda's current time; restoring the system clock keeps later tests from
        // running at a frozen instant.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Places a widget whose place is the given city. */
    static int placeIn(Class<? extends AppWidgetProvider> provider, int size, String zone, String lat, String lon, String name) {
        int id = Host.place(provider);
        Context context = RuntimeEnvironment.getApplication();
        WidgetPrefs prefs = new WidgetPrefs();
        prefs.setTimezoneEntry(context, size, zone, id);
        prefs.setCityLatitude(context, size, lat, id);
        prefs.setCityLongitude(context, size, lon, id);
        prefs.setCustomTimeZoneName(context, size, name, id);
        // Settles after the writes so anything posted while placing and writing has finished
        // before a screen is opened.
        Host.settle();
        return id;
    }

    SunsetBrowser open() {
        // Each call builds a fresh activity taken through setup(), so calling open() twice in one
        // test is how reopening is checked.
        SunsetBrowser browser = Robolectric.buildActivity(SunsetBrowser.class, new Intent(app, SunsetBrowser.class)).setup().get();
        Host.settle();
        return browser;
    }

    static String text(SunsetBrowser browser, int page, int viewId) {
        // Pager pages are fragments created on demand, so the helper first moves to the page
        // without animation and settles. Only then does a fragment tagged "android:switcher:<pager
        // id>:<position>", the tag FragmentPagerAdapter gives its pages, exist to be searched.
        browser.pager.setCurrentItem(page, false);
        Host.settle();
        return ((TextView) browser.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.sunset_browser_pager + ":" + page)
                .getView().findViewById(viewId)).getText().toString();
    }

    /** "H:MM" of the event the calculator just computed, and the minutes from now (city time) to it. */
    static String at(int hours, int minutes, DateTime cityNow, String future, String past) {
        // Minutes from the city's current time to the event. For example, an event at 20:31 with
        // the city at 14:00 gives 1231 - 840 = 391, which is "6 h 31 min to sunset at 20:31".
        int delta = hours * 60 + minutes - cityNow.getMinuteOfDay();
        // Spans of an hour or more get hours and minutes; shorter ones only minutes, such as "45
        // min".
        String span = Math.abs(delta) >= 60 ? String.format("%d h %d min", Math.abs(delta) / 60, Math.abs(delta) % 60)
                : String.format("%d min", Math.abs(delta));
        // A delta of exactly zero takes the past wording, because only a positive delta counts as
        // future. Hours are not padded but minutes are, as in "5:07".
        return span + " " + (delta > 0 ? future : past) + String.format(" at %d:%02d", hours, minutes);
    }

    @Test
    public void eachPageShowsItsWidgetsSunTimesInItsZone() {
        // 12:00 UTC on 21 June: afternoon in Belgrade, before dawn in Los Angeles.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC).getMillis());
        int belgrade = placeIn(MainAppWidgetProvider_L.class, 0, "Europe/Belgrade", "44.8", "20.47", "Belgrade");
        int angeles = placeIn(MainAppWidgetProvider_S.class, 1, "America/Los_Angeles", "34.05", "-118.24", "Los Angeles");
        SunsetBrowser browser = open();
        // One page per placed widget, in placement order: Belgrade is page 0 and Los Angeles page
        // 1.
        assertEquals(2, browser.pagerAdapter.getCount());

        // Built after the clock is frozen, so it is 14:00 in Belgrade, which the title shows. The
        // offset 2.0 passed below matches Belgrade on this summer date.
        DateTime here = new DateTime(DateTimeZone.forID("Europe/Belgrade"));
        assertEquals("Belgrade (14:00): \n", text(browser, 0, R.id.sunsetbrowser_title));
        // In the afternoon the page lists sunset (zenith 90.83333) and then dark (96.0). Latitude
        // and longitude are read back through WidgetPrefs so the test uses the same parsed values
        // the page does.
        SunCalc.computeMinutes(WidgetPrefs.getCityLatitude(0, belgrade), WidgetPrefs.getCityLongitude(0, belgrade), 2.0, here.getDayOfYear(), 90.83333);
        // The calculators report through static getters, so each result is read before the next
        // computeMinutes call overwrites it.
        String sunset = at(SunCalc.getHours(), SunCalc.getMinutes(), here, "to sunset", "since sunset");
        SunCalc.computeMinutes(WidgetPrefs.getCityLatitude(0, belgrade), WidgetPrefs.getCityLongitude(0, belgrade), 2.0, here.getDayOfYear(), 96.0);
        String dark = at(SunCalc.getHours(), SunCalc.getMinutes(), here, "to dark", "since dark");
        assertEquals(sunset + "\n" + dark, text(browser, 0, R.id.sunsetbrowser_text));

        here = new DateTime(DateTimeZone.forID("America/Los_Angeles"));
        assertEquals("Los Angeles (5:00): \n", text(browser, 1, R.id.sunsetbrowser_title));
        // Before dawn the page uses SolarCalculator and reverses the order: dawn with 96.0 first,
        // then sunrise with 90.83333. The offset -7.0 gives the 5:00 shown in the title.
        SolarCalculator.computeMinutes(WidgetPrefs.getCityLatitude(1, angeles), WidgetPrefs.getCityLongitude(1, angeles), -7.0, here.getDayOfYear(), 96.0);
        String dawn = at(SolarCalculator.getHours(), SolarCalculator.getMinutes(), here, "to dawn", "since dawn");
        SolarCalculator.computeMinutes(WidgetPrefs.getCityLatitude(1, angeles), WidgetPrefs.getCityLongitude(1, angeles), -7.0, here.getDayOfYear(), 90.83333);
        String sunrise = at(SolarCalculator.getHours(), SolarCalculator.getMinutes(), here, "to sunrise", "since sunrise");
        assertEquals(dawn + "\n" + sunrise, text(browser, 1, R.id.sunsetbrowser_text));
    }

    @Test
    public void aCityAlreadyInTheNewYearCountsFromItsOwnDate() {
        // The device zone is forced to UTC and restored in finally, so the device date (31
        // December) differs from Auckland's (1 January).
        DateTimeZone device = DateTimeZone.getDefault();
        DateTimeZone.setDefault(DateTimeZone.UTC);
        try {
            // Noon on 31 December on the device is 1:00 on 1 January in Auckland.
            DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 12, 31, 12, 0, DateTimeZone.UTC).getMillis());
            int auckland = placeIn(MainAppWidgetProvider_L.class, 0, "Pacific/Auckland", "-36.85", "174.76", "Auckland");
            SunsetBrowser browser = open();
            DateTime here = new DateTime(DateTimeZone.forID("Pacific/Auckland"));
            // Day of year 1 and offset 13.0 are Auckland's values. The device's own date would be
            // day 366 of the leap year 2024, so the page only matches if it counts from the city's
            // date.
            SolarCalculator.computeMinutes(WidgetPrefs.getCityLatitude(0, auckland), WidgetPrefs.getCityLongitude(0, auckland), 13.0, 1, 96.0);
            String dawn = at(SolarCalculator.getHours(), SolarCalculator.getMinutes(), here, "to dawn", "since dawn");
            SolarCalculator.computeMinutes(WidgetPrefs.getCityLatitude(0, auckland), WidgetPrefs.getCityLongitude(0, auckland), 13.0, 1, 90.83333);
            String sunrise = at(SolarCalculator.getHours(), SolarCalculator.getMinutes(), here, "to sunrise", "since sunrise");
            assertEquals(dawn + "\n" + sunrise, text(browser, 0, R.id.sunsetbrowser_text));
        } finally {
            DateTimeZone.setDefault(device);
        }
    }

    /**
     * The key is the size's alarm resource string with the widget id appended. A widget whose
     * alarm was never set reads false.
     */
    static boolean storedAlarm(int size, int id) {
        Context context = RuntimeEnvironment.getApplication();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(WidgetPrefs.sunsetAlarmIds[size]) + id, false);
    }

    @Test
    public void switchSetsTheShownWidgetsAlarmAndReopensOnTheFirstWidgetWithOne() {
        // Widgets are placed without a city here. L uses size slot 0 and XL size slot 2, which the
        // storedAlarm calls check.
        int first = Host.place(MainAppWidgetProvider_L.class);
        int second = Host.place(MainAppWidgetProvider_XL.class);
        SunsetBrowser browser = open();
        Switch alarm = browser.findViewById(R.id.sunsetbrowser_stop);
        assertFalse(alarm.isChecked());
        browser.pager.setCurrentItem(1, false);
        // The switch acts on the page being shown, so checking it on page 1 stores the flag for
        // the XL widget only.
        alarm.setChecked(true);
        assertTrue(storedAlarm(2, second));
        assertFalse(storedAlarm(0, first));
        browser.pager.setCurrentItem(0, false);
        // Moving back to page 0 reloads the switch from that widget's stored flag, which is off.
        assertFalse(alarm.isChecked());

        browser = open();
        // A new browser opens on the first page whose widget has its alarm on, here page 1, and
        // selectedWidgetId follows that page.
        assertEquals(1, browser.pager.getCurrentItem());
        assertTrue(((Switch) browser.findViewById(R.id.sunsetbrowser_stop)).isChecked());
        assertEquals(second, browser.selectedWidgetId);
        ((Switch) browser.findViewById(R.id.sunsetbrowser_stop)).setChecked(false);
        assertFalse(storedAlarm(2, second));
    }

    @Test
    public void chartIsForPaidUsersOnlyAndLongPressSwapsThePictureSet() {
        // Noon at the default place (0, 0): the day picture.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 6, 21, 12, 0, DateTimeZone.UTC).getMillis());
        Host.place(MainAppWidgetProvider_L.class);
        // The controller is kept because it is asked for the activity again after the long press,
        // and it must return a different instance to show the screen was recreated.
        ActivityController<SunsetBrowser> controller = Robolectric.buildActivity(SunsetBrowser.class).setup();
        SunsetBrowser browser = controller.get();
        Host.settle();
        browser.findViewById(R.id.sunsetbrowser_chart).performClick();
        // In this build the chart click only shows the buy toast and starts no activity.
        assertEquals(app.getString(R.string.buy_information), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(browser).getNextStartedActivity());

        ImageView picture = browser.pager.findViewById(R.id.sunsetbrowser_image);
        Drawable before = picture.getDrawable();
        assertFalse(WidgetPrefs.isSunsetSymbolsSet());
        // The long press flips the stored picture-set flag from false to true, and the recreated
        // screen draws sun_icon where sunshine_image was shown before.
        picture.performLongClick();
        assertTrue(WidgetPrefs.isSunsetSymbolsSet());
        Host.settle();
        SunsetBrowser recreated = controller.get();
        ImageView after = recreated.pager.findViewById(R.id.sunsetbrowser_image);
        assertNotSame(browser, recreated);
        assertEquals(R.drawable.sunshine_image, shadowOf(before).getCreatedFromResId());
        assertEquals(R.drawable.sun_icon, shadowOf(after.getDrawable()).getCreatedFromResId());
    }
}
