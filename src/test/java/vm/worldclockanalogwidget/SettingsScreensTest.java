/*
 * Drives the widget's settings screens in Robolectric against a widget placed through Host, and
 * checks what each preference click writes: shared preferences under a key plus the widget id, the
 * WidgetPrefs getters, enabled states, started pickers and sent broadcasts. Static helpers open a
 * screen with the widget id, size and a per-id data URI, open a header's fragment, click a
 * preference by its size-indexed key and press dialog buttons. Each helper ends with
 * Host.settle(), so callers assert only after it. Every test starts from Host.reset() and a fresh
 * L widget opened at size 0 in setUp, and other sizes place their own widget.
 */
package vm.worldclockanalogwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import vm.worldclockanalogwidget.light.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /** AsyncTasks at once; the settings held in memory start empty, as in a new process. */
    static Intent extras(Class<?> screen, int id, int size) {
        // The data URI carries the id, so intents for different widgets stay distinct under
        // Intent.filterEquals, which ignores extras; the settings screen hands this same URI back
        // in its result.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra("IntentExtra_WidgetSize", size)
                .setData(Uri.parse("vm://widget/id/" + id));
    }

    /** Builds a screen with the extras the settings and pickers read. */
    static <T extends Activity> T open(Class<T> screen, int id, int size) {
        // setup() takes the activity through creation to a resumed, visible state before
        // Host.settle() runs.
        T activity = Robolectric.buildActivity(screen, extras(screen, id, size)).setup().get();
        Host.settle();
        return activity;
    }

    static SharedPreferences prefs() {
        // All settings live in the app's default shared preferences; per-widget values are keyed
        // by the preference's key string followed by the widget id, as in use_ring plus id.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static AlertDialog dialog() {
        // The cast holds only when the latest shown dialog is an AlertDialog, so callers use this
        // right after a click that opens one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        Host.settle();
    }

    static PreferenceFragment header(PreferenceActivity settings, int position) {
        // Tests use position 0 for location, 1 for customize, 2 for weather, 3 for daylight and 4
        // for themes; the first fragment in the manager is returned, so this relies on one
        // settings fragment being attached.
        settings.onHeaderClick((PreferenceActivity.Header) settings.getListAdapter().getItem(position), position);
        Host.settle();
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    static <P extends Preference> P pref(PreferenceFragment screen, int[] keys, int size) {
        // Each keys array holds one string resource per size index (0 for L, 1 for S, 2 for XL
        // here); the cast is unchecked, so a wrong P fails at the caller, and an absent key gives
        // null.
        return (P) screen.findPreference(screen.getString(keys[size]));
    }

    static void click(PreferenceFragment screen, int[] keys, int size) {
        // Passing the preference screen runs the preference's own click handling: toggling a
        // switch, showing its dialog or calling its click listener.
        pref(screen, keys, size).performClick(screen.getPreferenceScreen());
        Host.settle();
    }

    static List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        // Robolectric records every broadcast the app sent; only those with the given action are
        // kept, in send order.
        for (Intent i : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    static void assertToAllSizes(List<Intent> sent, int id) {
        // Expects exactly one broadcast per provider, in L, S, XL order; only the last one is
        // checked for the widget id.
        assertEquals(3, sent.size());
        assertEquals(MainAppWidgetProvider_L.class.getName(), sent.get(0).getComponent().getClassName());
        assertEquals(MainAppWidgetProvider_S.class.getName(), sent.get(1).getComponent().getClassName());
        assertEquals(MainAppWidgetProvider_XL.class.getName(), sent.get(2).getComponent().getClassName());
        assertEquals(id, sent.get(2).getIntExtra("appWidgetId", 0));
    }

    /**
     * Widget placed fresh for each test.
     */
    private int id;
    /**
     * Settings screen of that widget, opened at size 0.
     */
    private PreferencesFragmented_L settings;

    @Before
    public void setUp() {
        // Reset comes first so widgets and settings from earlier tests do not carry into this one.
        Host.reset();
        id = Host.place(MainAppWidgetProvider_L.class);
        settings = open(PreferencesFragmented_L.class, id, 0);
    }

    @Test
    public void settingsShowTheHeadersAndBackSavesAndReturnsTheWidget() {
        List<Integer> titles = new ArrayList<>();
        for (int i = 0; i < settings.getListAdapter().getCount(); i++) {
            titles.add(((PreferenceActivity.Header) settings.getListAdapter().getItem(i)).titleRes);
        }
        // Ten headers, the upgrade and buy entries among them.
        assertEquals(10, titles.size());
        assertTrue(titles.contains(R.string.app_upgrade_title) && titles.contains(R.string.app_buy_title));

        PreferenceFragment customize = header(settings, 1);
        // Read before the click so the assertion holds whichever default the ring switch has.
        boolean ring = WidgetPrefs.getUseRing(0, id);
        click(customize, WidgetPrefs.useRingIds, 0);
        // The first back press leaves the open fragment for the header list, so the activity keeps
        // running; the old value is the read default, so a missing key fails the check.
        settings.onBackPressed();
        assertFalse(settings.isFinishing());
        assertEquals(!ring, prefs().getBoolean(settings.getString(R.string.use_ring) + id, ring));

        // From the header list, back finishes with RESULT_OK and returns the widget id and the URI
        // from the start intent.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals("vm://widget/id/" + id, shadowOf(settings).getResultIntent().getData().toString());
    }

    @Test
    public void anIdOutOfRangeIsCancelledAndAnAdTurnWithoutAnAdStillCloses() {
        // Id 30001 is refused: the screen finishes at once with RESULT_CANCELED.
        PreferencesFragmented_L bad = open(PreferencesFragmented_L.class, 30001, 0);
        assertTrue(bad.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bad).getResultCode());

        // With the counter at 2, a back press still finishes the screen and the counter drops to
        // 1.
        prefs().edit().putInt("Ads_count", 2).commit();
        PreferencesFragmented_L again = open(PreferencesFragmented_L.class, id, 0);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(1, prefs().getInt("Ads_count", 0));
    }

    @Test
    public void locationTakesThePickedCityAndTrackMeExcludesTheAlternativeZone() {
        PreferenceFragment location = header(settings, 0);
        // The time-zone entry starts TimeZonesSelection for a result; the captured intent builds
        // the picker, and its result is fed back to the settings screen.
        click(location, WidgetPrefs.timezoneEntryIds, 0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        TimeZonesSelection zones = Robolectric.buildActivity(TimeZonesSelection.class, pick).setup().get();
        shadowOf(zones.getListView()).performItemClick(0);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(zones).getResultIntent());
        assertEquals(shadowOf(zones).getResultIntent().getStringExtra("TimeZone"), WidgetPrefs.getTimezoneEntry(0, id));
        // cityDetails holds the city the picker chose; its name and coordinates are copied to this
        // widget, and the coordinate strings are parsed and compared within 1e-4.
        assertEquals(WidgetPrefs.cityDetails.cityName, WidgetPrefs.getCustomTimeZoneName(0, id));
        assertEquals(Float.parseFloat(WidgetPrefs.cityDetails.latitude), WidgetPrefs.getCityLatitude(0, id), 1e-4);
        assertEquals(Float.parseFloat(WidgetPrefs.cityDetails.longitude), WidgetPrefs.getCityLongitude(0, id), 1e-4);

        EditTextPreference name = pref(location, WidgetPrefs.customTimezoneNameIds, 0);
        // The text dialog commits what was typed only on the positive button.
        click(location, WidgetPrefs.customTimezoneNameIds, 0);
        name.getEditText().setText("Home");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Home", WidgetPrefs.getCustomTimeZoneName(0, id));

        // Tracking on disables the custom name; turning the alternative zone on then turns
        // tracking off in storage and on the switch, enables the name again and sets the latitude
        // to 0.
        click(location, WidgetPrefs.trackMeIds, 0);
        assertTrue(WidgetPrefs.getTrackMe(0, id));
        assertFalse(name.isEnabled());
        click(location, WidgetPrefs.useAlternativeTimezoneIds, 0);
        assertTrue(WidgetPrefs.getUseAlternativeTimezone(0, id));
        assertFalse(WidgetPrefs.getTrackMe(0, id));
        assertFalse(((SwitchPreference) pref(location, WidgetPrefs.trackMeIds, 0)).isChecked());
        assertTrue(name.isEnabled());
        assertEquals(0f, WidgetPrefs.getCityLatitude(0, id), 0f);
    }

    @Test
    public void customizeStoresPickedColoursSwapsThemAndOpensThePickers() {
        PreferenceFragment customize = header(settings, 1);
        click(customize, WidgetPrefs.pickBackColourIds, 0);
        // The colour dialog lays its swatches out in a GridLayout; the fourth child's background
        // colour is the value expected after it is clicked.
        View swatch = grid(dialog().getWindow().getDecorView()).getChildAt(3);
        int red = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        Host.settle();
        assertEquals(red, WidgetPrefs.getBackColour(0, id));
        // Building the preference row shows the picked colour in its widget_frame, so the list
        // reflects the stored value.
        View row = pref(customize, WidgetPrefs.pickBackColourIds, 0).getView(null, customize.getListView());
        View shown = ((ViewGroup) row.findViewById(android.R.id.widget_frame)).getChildAt(0);
        assertEquals(red, ((ColorDrawable) shown.getBackground()).getColor());

        click(customize, WidgetPrefs.pickHandsColourIds, 0);
        // The neutral button stores the default hand colour.
        press(AlertDialog.BUTTON_NEUTRAL);
        int hand = WidgetPrefs.defaultHandColour;
        assertEquals(hand, WidgetPrefs.getHandColour(0, id));
        // Swapping exchanges the two: the back gets the default hand colour, the hand gets the
        // picked swatch.
        click(customize, WidgetPrefs.swapColoursDialIds, 0);
        assertEquals(hand, WidgetPrefs.getBackColour(0, id));
        assertEquals(red, WidgetPrefs.getHandColour(0, id));

        click(customize, WidgetPrefs.useSecondHandIds, 0);
        // Compared with the stored value, so it holds whichever way the switch started.
        assertEquals(WidgetPrefs.getUseSecond(0, id),
                pref(customize, WidgetPrefs.pickSecondHandColourIds, 0).isEnabled());

        // Hour hand type and hour text type each open their own selection screen, with the widget
        // id passed along.
        click(customize, WidgetPrefs.hourHandsTypeIds, 0);
        Intent hands = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectionHourHandsType.class.getName(), hands.getComponent().getClassName());
        assertEquals(id, hands.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        click(customize, WidgetPrefs.hourTextTypeIds, 0);
        assertEquals(SelectionHourTextType.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weatherStoresTheWidgetsSwitchAndCelsiusIsGlobalAndRepaintsAllSizes() throws Exception {
        // Port 0 lets the system pick a free port; the base URL goes through a system property
        // that is cleared in finally so later tests never reach a stopped server.
        java.net.ServerSocket server = weatherserver.WeatherServer.start(0);
        System.setProperty("weather.base.url", weatherserver.WeatherServer.baseUrl(server));
        try {
            PreferenceFragment weather = header(settings, 2);
            click(weather, WidgetPrefs.displayWeatherIds, 0);
            // The weather switch is per widget: its key is display_weather plus the id.
            assertTrue(prefs().getBoolean(settings.getString(R.string.display_weather) + id, false));

            boolean celsius = ((SwitchPreference) pref(weather, WidgetPrefs.celsiusIds, 0)).isChecked();
            click(weather, WidgetPrefs.celsiusIds, 0);
            // Celsius is stored once under "Temp_C" with no id, and changing it broadcasts a
            // repaint to all three sizes.
            assertEquals(!celsius, prefs().getBoolean("Temp_C", celsius));
            assertEquals(!celsius, WidgetPrefs.isTempCelsius());
            assertToAllSizes(broadcasts("vm.worldclockanalogwidget.REPAINT_ALL"), id);
        } finally {
            System.clearProperty("weather.base.url");
            weatherserver.WeatherServer.stop(server);
        }
    }

    @Test
    public void daylightSchedulesSunsetAlarmsAndKeepsTheSunChartLockedUnpaid() {
        PreferenceFragment daylight = header(settings, 3);
        // Turning the alarm on schedules at least one alarm.
        click(daylight, WidgetPrefs.sunsetAlarmIds, 0);
        assertTrue(WidgetPrefs.getSunsetAlarm(0, id));
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        Preference chart = pref(daylight, WidgetPrefs.sunsetChartIds, 0);
        // The sun chart entry stays disabled and shows the buy text as its summary.
        assertFalse(chart.isEnabled());
        assertEquals(settings.getString(R.string.buy_information), chart.getSummary());

        // Twilight is turned on only when off, so the later click is sure to turn it off.
        if (!WidgetPrefs.getTrackTwilight(0, id)) click(daylight, WidgetPrefs.trackTwilightIds, 0);
        assertTrue(pref(daylight, WidgetPrefs.pickTwilightColourIds, 0).isEnabled());
        click(daylight, WidgetPrefs.pickTwilightColourIds, 0);
        grid(dialog().getWindow().getDecorView()).getChildAt(8).performClick();
        // The ninth swatch's colour is stored as the decimal string of its signed ARGB int.
        assertEquals(String.valueOf(0xFF2196F3), prefs().getString(settings.getString(R.string.pick_twilight_colour) + id, null));
        // Turning twilight off disables its colour picker again.
        click(daylight, WidgetPrefs.trackTwilightIds, 0);
        assertFalse(WidgetPrefs.getTrackTwilight(0, id));
        assertFalse(pref(daylight, WidgetPrefs.pickTwilightColourIds, 0).isEnabled());
    }

    @Test
    public void themesCloneToAllSizesOnlyAfterTheConfirmAndIconsSwapOnTheHeaders() {
        PreferenceFragment themes = header(settings, 4);
        click(themes, WidgetPrefs.applyToAllIds, 0);
        // The negative button sends no CLONE broadcast; only the positive one sends one to each
        // size.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(broadcasts("vm.worldclockanalogwidget.CLONE").isEmpty());
        click(themes, WidgetPrefs.applyToAllIds, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertToAllSizes(broadcasts("vm.worldclockanalogwidget.CLONE"), id);

        click(themes, WidgetPrefs.selectThemeIds, 0);
        assertEquals(ThemesSelection.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(themes, WidgetPrefs.alternativeIconsIds, 0);
        // After the alternative icon set is chosen, the back press rebuilds the headers with the
        // alternative icon on header 0.
        assertTrue(WidgetPrefs.isIconSetDone());
        settings.onBackPressed();
        Host.settle();
        assertEquals(R.drawable.icon_pref1_sp, ((PreferenceActivity.Header) settings.getListAdapter().getItem(0)).iconRes);
    }

    @Test
    public void smallAndExtraLargeSettingsStoreUnderTheirOwnSize() {
        Class<?>[] screens = {PreferencesFragmented_S.class, PreferencesFragmented_XL.class};
        Class<?>[] providers = {MainAppWidgetProvider_S.class, MainAppWidgetProvider_XL.class};
        // Size 1 pairs with the S screen and provider, size 2 with XL, hence the size - 1 index
        // into both arrays.
        for (int size = 1; size <= 2; size++) {
            int widget = Host.place((Class) providers[size - 1]);
            PreferenceActivity screen = (PreferenceActivity) open((Class) screens[size - 1], widget, size);
            PreferenceFragment customize = header(screen, 1);
            // The fragment class is nested in its screen class, so each size's screen shows its
            // own fragments.
            assertEquals(screens[size - 1], customize.getClass().getEnclosingClass());
            boolean ring = WidgetPrefs.getUseRing(size, widget);
            click(customize, WidgetPrefs.useRingIds, size);
            screen.onBackPressed();
            // Stored under that size's use_ring key plus this widget's id.
            assertEquals(!ring, prefs().getBoolean(screen.getString(WidgetPrefs.useRingIds[size]) + widget, ring));
        }
    }

    @Test
    public void oneScreenSettingsShowTheirSizesPreferences() {
        // Single-screen settings hold their preferences on the activity itself, so findPreference
        // is called there.
        Preferences_S small = open(Preferences_S.class, id, 1);
        assertNotNull(small.findPreference(small.getString(WidgetPrefs.trackMeIds[1])));
        Preferences_XL large = open(Preferences_XL.class, id, 2);
        assertNotNull(large.findPreference(large.getString(WidgetPrefs.alternativeIconsIds[2])));
    }

    /**
     * Depth-first search for the first GridLayout at or below view, or null when none; the loop
     * stops at once for views that are not groups.
     */
    static GridLayout grid(View view) {
        if (view instanceof GridLayout) return (GridLayout) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridLayout found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
