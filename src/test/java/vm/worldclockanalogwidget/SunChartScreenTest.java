/*
 * Opens SunChart with a widget id and size and checks its pages: one per placed widget, the given
 * widget's selected, with its sun times, a chart image and scroll listening. Each test starts from
 * Host.reset(), and tearDown returns Joda time to the system clock after tests that hold it at one
 * instant. Pages are found through the fragment tags the pager's adapter gives them.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import vm.worldclockanalogwidget.light.R;

/** SunChart as SunsetAlarm, SunsetBrowser and the daylight settings open it: widget id and size extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SunChartScreenTest {

    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.reset();
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    SunChart open(int id, int size) {
        Intent intent = new Intent(app, SunChart.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("IntentExtra_WidgetSize", size);
        SunChart chart = Robolectric.buildActivity(SunChart.class, intent).setup().get();
        Host.settle();
        return chart;
    }

    static View page(SunChart chart, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages; a page that was never created yields null here.
        Fragment page = chart.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.sunchart_pager + ":" + position);
        return page.getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensOnTheGivenWidgetWithItsSunTimes() {
        // 09:30 UTC on this date is 10:30 in Oslo, which is one hour ahead in winter.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 1, 9, 30, DateTimeZone.UTC).getMillis());
        Host.place(MainAppWidgetProvider_L.class);
        // Placed after one L widget, so there are two pages and Oslo's is at index 1.
        int oslo = SunsetBrowserScreenTest.placeIn(MainAppWidgetProvider_XL.class, 2, "Europe/Oslo", "59.91", "10.75", "Oslo");
        SunChart chart = open(oslo, 2);
        assertEquals(2, chart.adapter.getCount());
        assertEquals(1, chart.pager.getCurrentItem());
        assertEquals("Oslo", chart.titleView.getText().toString());
        assertEquals("Time now 10:30", chart.subtitleView.getText().toString());

        double lat = WidgetPrefs.getCityLatitude(2, oslo), lon = WidgetPrefs.getCityLongitude(2, oslo);
        View page = page(chart, 1);
        // 61 is the day of year: 31 January days plus 29 February 2024 days plus 1. Zenith
        // 90.83333 gives sunrise and sunset, 108 astronomical and 96 civil twilight.
        SolarCalculator.computeMinutes(lat, lon, 1.0, 61, 90.83333);
        int rise = SolarCalculator.getHours() * 60 + SolarCalculator.getMinutes();
        assertEquals(String.format("%d:%02d", rise / 60, rise % 60), text(page, R.id.sunsetchart_sunrise_time));
        SunCalc.computeMinutes(lat, lon, 1.0, 61, 90.83333);
        int set = SunCalc.getHours() * 60 + SunCalc.getMinutes();
        assertEquals(String.format("%d:%02d", set / 60, set % 60), text(page, R.id.sunsetchart_sunset_time));
        // Day length is sunset minus sunrise in minutes, shown as h:mm with no leading zero on the
        // hour; for example 1060 - 430 = 630 minutes shows 10:30.
        assertEquals(String.format("%d:%02d", (set - rise) / 60, (set - rise) % 60), text(page, R.id.sunsetchart_daylength_time));
        SolarCalculator.computeMinutes(lat, lon, 1.0, 61, 108.0);
        assertEquals(String.format("%d:%02d", SolarCalculator.getHours(), SolarCalculator.getMinutes()), text(page, R.id.sunsetchart_astronomical_sunrise_time));
        SunCalc.computeMinutes(lat, lon, 1.0, 61, 96.0);
        assertEquals(String.format("%d:%02d", SunCalc.getHours(), SunCalc.getMinutes()), text(page, R.id.sunsetchart_civil_sunset_time));

        // The other page is the first widget's, and selecting it retitles the screen.
        chart.pager.setCurrentItem(0, false);
        Host.settle();
        assertEquals(WidgetPrefs.getCustomTimeZoneName(0, WidgetPrefs.typeZeroIds[0]), chart.titleView.getText().toString());
    }

    @Test
    public void aTapPaintsANewGreyBehindTheClockAndKeepsIt() {
        int id = Host.place(MainAppWidgetProvider_L.class);
        SunChart chart = open(id, 0);
        ImageView image = page(chart, 0).findViewById(R.id.sunsetchart_image);
        Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Before any tap the chart's corner is white.
        assertEquals(Color.WHITE, first.getPixel(0, 0));
        // The clock is drawn over the chart: its dark dial covers half of it.
        int dial = 0;
        // Samples every fourth pixel each way, so each sample stands for 16 pixels; a red channel
        // below 64 counts as dark.
        for (int x = 0; x < first.getWidth(); x += 4) {
            for (int y = 0; y < first.getHeight(); y += 4) {
                dial += Color.red(first.getPixel(x, y)) < 64 ? 1 : 0;
            }
        }
        // dial * 32 > width * height means dial * 16 covers more than half the area; a 400 x 400
        // image needs over 5000 dark samples.
        assertTrue(dial * 32 > first.getWidth() * first.getHeight());

        image.performClick();
        String key = app.getString(WidgetPrefs.pickChartBgColourIds[0]) + id;
        // The "-1" default fails the range check if the tap stored nothing; one value serves all
        // three channels.
        int grey = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(app).getString(key, "-1"));
        assertTrue(grey >= 0 && grey < 256);
        Bitmap tapped = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.rgb(grey, grey, grey), tapped.getPixel(0, 0));

        // With the in-memory entry dropped, the reopened chart can only take the grey from the
        // stored preference.
        WidgetPrefs.clockSettings.remove(id);
        Bitmap reopened = ((BitmapDrawable) ((ImageView) page(open(id, 0), 0).findViewById(R.id.sunsetchart_image)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(grey, grey, grey), reopened.getPixel(0, 0));
    }

    /** A page paged out of reach stops hearing the window's scrolling; made again, it hears it once. */
    @Test
    public void aPageOutOfReachNoLongerHearsScrolling() {
        // Three widgets give three pages.
        int id = Host.place(MainAppWidgetProvider_L.class);
        Host.place(MainAppWidgetProvider_L.class);
        Host.place(MainAppWidgetProvider_L.class);
        SunChart chart = open(id, 0);
        int[] heard = {0};
        ((SunsetChartFragment) chart.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.sunchart_pager + ":0")).scrollListener = () -> heard[0]++;
        // Page 2 is two pages from page 0, which puts page 0 out of the pager's reach.
        chart.pager.setCurrentItem(2, false);
        Host.settle();
        // dispatchOnScrollChanged is hidden API, so it is called by reflection to stand for a
        // scroll of the window.
        ReflectionHelpers.callInstanceMethod(chart.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(0, heard[0]);
        chart.pager.setCurrentItem(0, false);
        Host.settle();
        ReflectionHelpers.callInstanceMethod(chart.getWindow().getDecorView().getViewTreeObserver(), "dispatchOnScrollChanged");
        // 1 and not 2 shows the rebuilt page listens once.
        assertEquals(1, heard[0]);
    }
}
