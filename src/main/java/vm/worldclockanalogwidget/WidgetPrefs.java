package vm.worldclockanalogwidget;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import changes.ClockChangeNotifier;

import json.WeatherJsonParser;

import prefs.PreferenceUtils;

import vm.worldclockanalogwidget.light.R;

import weather.WeatherResponse;

import app.widget.AlarmScheduler;
import app.widget.ClockThemeAdapter;
import app.widget.WidgetRefresher;
import app.widget.WidgetUpdateTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * Apart from the setters from setLocationChanged onwards, every member is static, and those
 * instance setters also touch only static state. That is why showRenameThemeDialog can call
 * setThemeName on a freshly made instance.
 */
public final class WidgetPrefs
{
	/**
	 * Each of these arrays holds three string resources that spell one preference key, picked by
	 * the id argument the methods take. A widget key is the resource text followed by the widget
	 * id, so index 1 and widget 42 give the text of city_longitude_1 followed by "42". Theme keys
	 * use index 0 and append "_Theme" plus the theme id instead.
	 */
	public static final int[] cityLongitudeIds = {R.string.city_longitude,
		R.string.city_longitude_1, R.string.city_longitude_2,};
	public static final int[] cityLatitudeIds = {R.string.city_latitude,
		R.string.city_latitude_1, R.string.city_latitude_2,};
	public static final int[] timezoneEntryIds = {R.string.timezone_entry,
		R.string.timezone_entry_1, R.string.timezone_entry_2,};

	public static final int[] customTimezoneNameIds = {R.string.custom_timezone_name,
		R.string.custom_timezone_name_1, R.string.custom_timezone_name_2,};

	public static final int[] trackMeIds = {R.string.track_me,
		R.string.track_me_1, R.string.track_me_2,};

	public static final int[] useSecondHandIds = {R.string.use_second_hand,
		R.string.use_second_hand_1, R.string.use_second_hand_2,};
	public static final int[] disableSecondHandIds = {R.string.disable_second_hand,
		R.string.disable_second_hand_1, R.string.disable_second_hand_2,};
	/**
	 * The index-0 entry of this array doubles as the existence marker for themes: loadTheme and
	 * getSavedThemeIds treat a theme id as present only when its use_bg theme key is stored.
	 */
	public static final int[] useBgIds = {R.string.use_bg, R.string.use_bg_1,
		R.string.use_bg_2,};
	public static final int[] useBgTransparentIds = {R.string.use_bg_transparent,
		R.string.use_bg_transparent_1, R.string.use_bg_transparent_2,};
	public static final int[] useRingIds = {R.string.use_ring, R.string.use_ring_1,
		R.string.use_ring_2,};
	public static final int[] useHourMarksIds = {R.string.use_hour_marks,
		R.string.use_hour_marks_1, R.string.use_hour_marks_2,};
	public static final int[] useHourLinesIds = {R.string.use_hour_lines,
		R.string.use_hour_lines_1, R.string.use_hour_lines_2,};
	public static final int[] useHourWedgesIds = {R.string.use_hour_wedges,
		R.string.use_hour_wedges_1, R.string.use_hour_wedges_2,};
	public static final int[] useHourTextIds = {R.string.use_hour_text,
		R.string.use_hour_text_1, R.string.use_hour_text_2,};
	public static final int[] animateBgIds = {R.string.animate_bg,
		R.string.animate_bg_1, R.string.animate_bg_2,};
	public static final int[] useThickHandIds = {R.string.use_thick_hand,
		R.string.use_thick_hand_1, R.string.use_thick_hand_2,};
	public static final int[] usePointyHandIds = {R.string.use_pointy_hand,
		R.string.use_pointy_hand_1, R.string.use_pointy_hand_2,};
	public static final int[] useArrowHandIds = {R.string.use_arrow_hand,
		R.string.use_arrow_hand_1, R.string.use_arrow_hand_2,};
	public static final int[] trackSunsetIds = {R.string.track_sunset,
		R.string.track_sunset_1, R.string.track_sunset_2,};
	public static final int[] sunsetAlarmIds = {R.string.sunset_alarm,
		R.string.sunset_alarm_1, R.string.sunset_alarm_2,};
	public static final int[] trackTwilightIds = {R.string.track_twilight,
		R.string.track_twilight_1, R.string.track_twilight_2,};
	public static final int[] sunsetIconIds = {R.string.sunset_icon,
		R.string.sunset_icon_1, R.string.sunset_icon_2,};
	public static final int[] displaySunriseIds = {R.string.display_sunrise,
		R.string.display_sunrise_1, R.string.display_sunrise_2,};
	public static final int[] sunsetChartIds = {R.string.sunset_chart,
		R.string.sunset_chart_1, R.string.sunset_chart_2,};
	public static final int[] pickHandsColourIds = {R.string.pick_hands_colour,
		R.string.pick_hands_colour_1, R.string.pick_hands_colour_2,};
	public static final int[] pickHandNightColourIds = {R.string.pick_hand_night_colour,
		R.string.pick_hand_night_colour_1, R.string.pick_hand_night_colour_2,};
	public static final int[] pickBgNightColourIds = {R.string.pick_bg_night_colour,
		R.string.pick_bg_night_colour_1, R.string.pick_bg_night_colour_2,};
	public static final int[] pickTwilightColourIds = {R.string.pick_twilight_colour,
		R.string.pick_twilight_colour_1, R.string.pick_twilight_colour_2,};
	public static final int[] pickBackColourIds = {R.string.pick_back_colour,
		R.string.pick_back_colour_1, R.string.pick_back_colour_2,};
	public static final int[] pickSecondHandColourIds = {R.string.pick_second_hand_colour,
		R.string.pick_second_hand_colour_1, R.string.pick_second_hand_colour_2,};
	public static final int[] pickChartBgColourIds = {R.string.pick_chart_bg_colour,
		R.string.pick_chart_bg_colour_1, R.string.pick_chart_bg_colour_2,};
	public static final int[] saveAsThemeIds = {R.string.save_as_theme,
		R.string.save_as_theme_1, R.string.save_as_theme_2,};
	public static final int[] applyToAllIds = {R.string.apply_to_all,
		R.string.apply_to_all_1, R.string.apply_to_all_2,};

	public static final int[] selectThemeIds = {R.string.select_theme,
		R.string.select_theme_1, R.string.select_theme_2,};
	public static final int[] useAlternativeTimezoneIds = {R.string.use_alternative_timezone,
		R.string.use_alternative_timezone_1, R.string.use_alternative_timezone_2,};
	public static final int[] displayWeatherIds = {R.string.display_weather,
		R.string.display_weather_1, R.string.display_weather_2,};
	public static final int[] weatherTemperatureIds = {R.string.weather_temperature,
		R.string.weather_temperature_1, R.string.weather_temperature_2,};
	public static final int[] weatherIconIds = {R.string.weather_icon,
		R.string.weather_icon_1, R.string.weather_icon_2,};
	/**
	 * The seed is stored as a decimal string and read back through PreferenceUtils.readNumber,
	 * with UNSET_SEED as the fallback when the key is absent.
	 */
	public static final int[] weatherSeedIds = {R.string.weather_seed,
		R.string.weather_seed_1, R.string.weather_seed_2,};

	/**
	 * saveClockSettings writes the widget form of this key and saveThemeSettings the theme form;
	 * loadTheme reads the theme form, and isFactoryTheme compares the factory file's copy with the
	 * cached name.
	 */
	public static final int[] themeNameIds = {R.string.theme_name,
		R.string.theme_name_1, R.string.theme_name_2,};
	public static final int[] alternativeIconsIds = {R.string.alternative_icons,
		R.string.alternative_icons_1, R.string.alternative_icons_2,};
	public static final int[] celsiusIds = {R.string.celsius,
		R.string.celsius_1, R.string.celsius_2,};
	/**
	 * readHQSettings and saveHQModeLevel use this key with the widget id appended, and both treat
	 * the level as a decimal string.
	 */
	public static final int[] useHqModeIds = {R.string.use_hqmode,
		R.string.use_hqmode_1, R.string.use_hqmode_2,};

	public static final int[] hourTextTypeIds = {R.string.hour_text_type,
		R.string.hour_text_type_1, R.string.hour_text_type_2,};

	public static final int[] hourHandsTypeIds = {R.string.hour_hands_type,
		R.string.hour_hands_type_1, R.string.hour_hands_type_2,};
	public static final int[] hourMarksTypeIds = {R.string.hour_marks_type,
		R.string.hour_marks_type_1, R.string.hour_marks_type_2,};
	public static final int[] swapColoursDialIds = {R.string.swap_colours_dial,
		R.string.swap_colours_dial_1, R.string.swap_colours_dial_2,};
	public static final int[] swapColoursHandsIds = {R.string.swap_colours_hands,
		R.string.swap_colours_hands_1, R.string.swap_colours_hands_2,};

	/**
	 * This is one global flag, not a per-widget one: saveClockSettings writes it under the index-0
	 * key with no widget id suffix, and loadClockSettings reads it back with true as the fallback.
	 */
	public static boolean disableSecondHand = true;
	/**
	 * This is the three-state cache behind isTempCelsius: -1 means not yet read, 1 means Celsius
	 * and 0 means not Celsius. Once it holds 1 or 0, isTempCelsius stops reading preferences.
	 */
	public static int tempCelsiusCache = -1;
	public static final String DEFAULT_TIMEZONE = "Europe/London";
	public static final String DEFAULT_CUSTOM_TIMEZONE_NAME = "UTC";
	public static final float DEFAULT_TEMPERATURE = 20f;
	public static final String DEFAULT_WEATHER_ICON = "01d";
	/**
	 * A seed that was never stored carries this marker; getWeatherSeed replaces it with a random
	 * value between 0 and 59 the first time it is read.
	 */
	public static final int UNSET_SEED = -100;
	public static final String DEFAULT_THEME_NAME = "Default Theme";

	/**
	 * getFactoryValue indexes this array directly, so the valid indexes are 0, 1 and 2, and
	 * anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static int[] factoryValues = new int[] {3, 3, 3};

	/** HQ mode levels for old and recent devices */
	public static int[] hqModeDefaults = new int[] {
		MyApplication.appContext.getResources().getInteger(R.integer.old_device_hq_value),
		MyApplication.appContext.getResources().getInteger(R.integer.recent_device_hq_value), };

	/**
	 * The default* fields do two jobs: they seed every new ClockSettings, and they are the
	 * fallbacks loadClockSettings uses for missing keys. loadTheme overwrites all of them except
	 * defaultChartBgColour, so their values change at run time.
	 */
	public static boolean defaultUseBg = true;
	public static boolean defaultUseBgTransparent;
	public static boolean defaultUseRing = true;
	public static boolean defaultUseHourMarks;
	public static boolean defaultUseHourLines;
	public static boolean defaultUseHourWedges;
	public static int defaultHourMarksType;
	public static boolean defaultUseHourText;
	public static boolean defaultAnimateBackground;
	public static boolean defaultUsePointyHand = true;
	public static boolean defaultUseArrowHand;
	public static int defaultHourHandsType;
	public static boolean defaultUseThickHand;
	public static boolean defaultTrackSunset;
	public static boolean defaultTrackTwilight;
	public static boolean defaultSunsetIcon = true;
	public static boolean defaultDisplaySunrise;
	/**
	 * These colours are resolved through MyApplication.appContext while the class initialises.
	 * That context must therefore be set before WidgetPrefs is first touched.
	 */
	public static int defaultHandColour = MyApplication.appContext.getResources().getColor(
		R.color.daycolour);
	public static int defaultHandNightColour = MyApplication.appContext.getResources().getColor(
		R.color.hand_nightcolour);
	public static int defaultBgNightColour = MyApplication.appContext.getResources().getColor(
		R.color.bg_nightcolour);
	public static int defaultTwilightColour = MyApplication.appContext.getResources().getColor(
		R.color.twilightcolour);
	public static int defaultBackColour = MyApplication.appContext.getResources().getColor(
		R.color.black);
	public static int defaultSecondHandColour = MyApplication.appContext.getResources().getColor(
		R.color.daycolour);
	/**
	 * loadTheme leaves this value alone and saveThemeSettings stores no chart colour, so themes do
	 * not carry the chart background; it comes only from the widget's own key.
	 */
	public static int defaultChartBgColour = Color.WHITE;
	public static int defaultHourTextType;

	/**
	 * saveEigenValue writes this field to the spare preferences file as "true" or "false".
	 * readEigenValue returns what is in that file and does not look at this field.
	 */
	public static boolean eigenValue;
	/** Full build: false in this light build. */
	public static final boolean fullVersion = false;
	/** Ads are shown in this ad-supported light build, unless paid. */
	public static boolean adsEnabled = true;
	/** Nothing sets these: readEigenValue decides. */
	public static boolean eigenOverride;
	public static boolean useEigen;
	public static boolean billingConnected;
	public static boolean billingAvailable;
	public static boolean billingError;
	public static boolean purchasesChecked;
	public static boolean purchaseCompleted;
	public static boolean initialized;
	public static boolean needsHeaderRefresh;
	public static int disclosureCount;
	public static boolean usePointyHand;
	public static boolean forceRepaint;
	public static boolean locationRequested;
	public static long lastLocationNanos;
	public static long lastGeoNanos;
	public static CityDatabase.City cityDetails;
	/**
	 * This flag is read through isScreenOff, which also reports its inverse to Crashlytics.
	 */
	public static boolean screenOff;
	/**
	 * setUseSecond raises this flag whenever a widget turns its second hand on; no method in this
	 * class lowers it again.
	 */
	public static boolean secondHandTurnedOn;
	/**
	 * addTravelLocation creates this map on first use; it maps a widget id to the id passed along
	 * with it.
	 */
	public static HashMap<Integer, Integer> travelLocations;
	/**
	 * The map runs from widget id to id for weather fetches still in flight. requestWeatherUpdate
	 * adds an entry and onPostExecute removes it, so a second request for the same widget is
	 * dropped until the first one finishes.
	 */
	public static HashMap<Integer, Integer> pendingWeatherRequests;

	/**
	 * Positive keys are placed widgets; zero and negative keys are themes. getLoadedThemeIds relies on
	 * this split.
	 */
	public static HashMap<Integer, ClockSettings> clockSettings = new HashMap<Integer, ClockSettings>();

	/**
	 * These arrays are sorted snapshots of the keys of the matching widgetIdsType maps, rebuilt by
	 * refreshWidgetIds for whichever list index it is given.
	 */
	public static Integer[] typeOneIds;
	public static Integer[] typeZeroIds;
	public static Integer[] typeTwoIds;
	/**
	 * Each map runs from placed widget id to provider index (0 for the _L provider, 1 for _S, 2
	 * for _XL) and is filled by refreshWidgetIds.
	 */
	public static TreeMap<Integer, Integer> widgetIdsType1;
	public static TreeMap<Integer, Integer> widgetIdsType0;
	public static TreeMap<Integer, Integer> widgetIdsType2;

	/**
	 * Unlike most getters, this one does not refresh when the widget is missing; it logs and
	 * returns 0. The cached value is 0 in a new ClockSettings, 1000 after loadClockSettings and
	 * 2000 after setIntervalMillis.
	 */
	public static final long getIntervalMillis(int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getIntervalMillisec");
			return 0;
		}
		else
		{
			return clockSettings1.intervalMillis;
		}
	}

	/**
	 * The stamp passed here is an uptime value, taken from SystemClock.uptimeMillis in
	 * onPostExecute. It is kept in memory only and is not written to preferences, so a rebuilt
	 * entry starts again at 0. A widget missing from the map is logged and ignored.
	 */
	public static void setLastWeatherUpdateTime(long updateTime, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na setLastWeatherUpdateTime");
			return;
		}
		// The field is changed on the cached object itself, so the put that follows stores the
		// same object under the same key.
		clockSettings1.lastWeatherUpdateTime = updateTime;
		clockSettings.put(widgetId, clockSettings1);
	}

	/**
	 * Most getters follow this pattern. They read the cached settings; on a miss they call
	 * WidgetRefresher.refresh with the same id and widget id and then look the widget up again,
	 * logging only after the refresh. The flag itself lives in memory only, and setLocationChanged
	 * passes changes on to ClockChangeNotifier.
	 */
	public static final boolean getLocationChanged(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getLocationChanged");
		}
		return clockSettings1.locationChanged;
	}

	/**
	 * The value is kept as a string in a private file named after the package plus "_mySpareFile".
	 * Boolean.parseBoolean turns it into a boolean, so only "true" in any letter case gives true.
	 * A missing key, any other text, or any exception while reading gives false.
	 */
	public static boolean readEigenValue()
	{
		boolean eigenValue_ = false;
		String spareFileName = MyApplication.appContext.getPackageName() + "_mySpareFile";
		try
		{
			SharedPreferences spareSharedPrefs = MyApplication.appContext.getSharedPreferences(
				spareFileName,
				Context.MODE_PRIVATE);
			final String eeekkk = "EigenValue_";
			final String valueAsString = "false";
			eigenValue_ = Boolean.parseBoolean(spareSharedPrefs.getString(eeekkk, valueAsString));
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return eigenValue_;
	}

	/**
	 * The static eigenValue is stored under the key readEigenValue reads. apply() updates the
	 * in-memory preferences at once and writes to disk in the background, so a read through the
	 * same file straight after sees the new value.
	 */
	public static void saveEigenValue()
	{
		String spareFileName = MyApplication.appContext.getPackageName() + "_mySpareFile";
		try
		{
			SharedPreferences spareSharedPrefs = MyApplication.appContext.getSharedPreferences(
				spareFileName,
				Context.MODE_PRIVATE);
			final String eeekkk = "EigenValue_";
			// String.valueOf on a boolean gives exactly "true" or "false", which
			// Boolean.parseBoolean in readEigenValue turns back into the same value.
			final String valueAsString = String.valueOf(WidgetPrefs.eigenValue);
			SharedPreferences.Editor spareEditor = spareSharedPrefs.edit();
			spareEditor.putString(eeekkk, valueAsString);
			spareEditor.apply();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the second hand colour as a packed colour int, using the refresh-on-miss pattern of
	 * getLocationChanged.
	 */
	public static final int getSecondHandColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getSecondHandColour");
		}
		return clockSettings1.secondHandColour;
	}

	/**
	 * loadClockSettings reads this flag from preferences with false as the fallback;
	 * setSunsetAlarm changes it and also schedules or clears the alarms.
	 */
	public static final boolean getSunsetAlarm(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getSunsetAlarm");
		}
		return clockSettings1.sunsetAlarm;
	}

	/**
	 * The global "Temp_C" preference is read once, with Celsius as the default, and afterwards
	 * answered from tempCelsiusCache. Setting the cache back to -1 forces a fresh read on the next
	 * call.
	 */
	public static boolean isTempCelsius()
	{
		if (tempCelsiusCache == 1)
		{
			return true;
		}
		else if (tempCelsiusCache == 0)
		{
			return false;
		}
		else
		{
			// The boolean is folded to 1 or 0, so every later call takes one of the two early
			// returns above.
			tempCelsiusCache = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("Temp_C", true) ? 1 : 0;
			return tempCelsiusCache != 0;
		}
	}

	/**
	 * Theme ids pass through here as well as widget ids, through themeNameExists, isFactoryTheme
	 * and the dialogs. Because no size index is known, the refresh gets 0 as its id. Entries built
	 * from defaults return DEFAULT_THEME_NAME.
	 */
	public static final String getThemeName(int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			// This refresh always receives id 0, whatever the size index of the widget behind
			// widgetId.
			WidgetRefresher.refresh(MyApplication.appContext, 0, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getThemeName");
		}
		return clockSettings1.themeName;
	}

	/**
	 * The result is the uptime elapsed since the stored update, in milliseconds, or -1 when the
	 * widget is not cached. Before any update the stored time is 0, so one hour after boot the
	 * result is 3600000. Uptime does not advance during deep sleep.
	 */
	public static final long getTimeSinceLastWeatherUpdate(int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTimeSinceLastWeatherUpdate");
			return -1;
		}
		else
		{
			// Both values come from SystemClock.uptimeMillis, so the difference stays consistent
			// within one boot. A stamp from before a reboot cannot survive, because it is never
			// persisted.
			return SystemClock.uptimeMillis() - clockSettings1.lastWeatherUpdateTime;
		}
	}

	/**
	 * Returns the widget's timezone id string: DEFAULT_TIMEZONE unless another is stored.
	 * setTimezoneEntry writes a change to preferences straight away.
	 */
	public static final String getTimezoneEntry(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTimezoneEntry");
		}
		return clockSettings1.timezoneEntry;
	}

	/**
	 * This flag is read from preferences with false as the fallback; setTrackMe records changes
	 * through ClockChangeNotifier.
	 */
	public static final boolean getTrackMe(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTrackMe");
		}
		return clockSettings1.trackMe;
	}

	/**
	 * The sunset tracking flag falls back to the theme-driven defaultTrackSunset when its key is
	 * missing.
	 */
	public static final boolean getTrackSunset(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTrackSunset");
		}
		return clockSettings1.trackSunset;
	}

	/**
	 * The twilight tracking flag falls back to defaultTrackTwilight, which loadTheme may have
	 * changed.
	 */
	public static final boolean getTrackTwilight(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTrackTwilight");
		}
		return clockSettings1.trackTwilight;
	}

	/**
	 * The twilight colour is a packed colour int stored as a decimal string; defaultTwilightColour
	 * is the fallback.
	 */
	public static final int getTwilightColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getTwilightColour");
		}
		return clockSettings1.twilightColour;
	}

	/**
	 * loadClockSettings reads this flag with false as the fallback; it is not part of themes.
	 */
	public static final boolean getUseAlternativeTimezone(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseAlternativeTimezone");
		}
		return clockSettings1.useAlternativeTimezone;
	}

	/**
	 * The background flag falls back to defaultUseBg, which starts true and follows the last
	 * loaded theme.
	 */
	public static final boolean getUseBg(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseBg");
		}
		return clockSettings1.useBg;
	}

	/**
	 * The transparent background flag falls back to defaultUseBgTransparent.
	 */
	public static final boolean getUseBgTransparent(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseBgTransparent");
		}
		return clockSettings1.useBgTransparent;
	}

	/**
	 * The hour text flag is separate from hourTextType, which getHourTextType returns.
	 */
	public static final boolean getUseHourText(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseHourText");
		}
		return clockSettings1.useHourText;
	}

	/**
	 * The cached icon is updated and then written to the default preferences under the weather
	 * icon key plus the widget id. The widget must already be in the map, because there is no
	 * refresh here. commit() writes synchronously on the caller's thread, which is the main thread
	 * when called from onPostExecute.
	 */
	public static void saveWeatherIcon(final Context context, String newIcon, final int id, final int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.weatherIcon != newIcon)
		{
			clockSettings1.weatherIcon = newIcon;
			clockSettings.put(widgetId, clockSettings1);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();

		// The preference is written on every call, even when the icon did not change.
		editor.putString(context.getString(weatherIconIds[id]) + widgetId, clockSettings1.weatherIcon);

		editor.commit();
	}

	/**
	 * The ring flag falls back to defaultUseRing, which starts true.
	 */
	public static final boolean getUseRing(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseRing");
		}
		return clockSettings1.useRing;
	}

	/**
	 * This follows the same flow as saveWeatherIcon. The temperature is stored as text through
	 * Float.toString, so 21.0 becomes "21.0", which loadClockSettings turns back into a float with
	 * Float.parseFloat. onPostExecute stores -100.0 here when a fetch fails.
	 */
	public static void saveWeatherTemperature(final Context context, float newTemperature, final int id, final int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.weatherTemperature != newTemperature)
		{
			clockSettings1.weatherTemperature = newTemperature;
			clockSettings.put(widgetId, clockSettings1);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();

		String temperatureAsString;
		temperatureAsString = Float.toString(clockSettings1.weatherTemperature);
		editor.putString(context.getString(weatherTemperatureIds[id]) + widgetId, temperatureAsString);

		editor.commit();
	}

	/**
	 * setLastAlarmTime relies on this flag to decide whether alarm times are recorded.
	 */
	public static final boolean getUseSecond(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseSecond");
		}
		return clockSettings1.useSecondHand;
	}

	/**
	 * The cached HQ level is written as a decimal string to match the Integer.parseInt in
	 * readHQSettings. saveClockSettings calls this at its end, in a separate commit.
	 */
	public static void saveHQModeLevel(final Context context, final int id, final int widgetId)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);
		// The widget must already be cached, because the entry is read without a null check.
		editor.putString(context.getString(useHqModeIds[id]) + widgetId, String.valueOf(clockSettings1.hqModeLevel));

		editor.commit();
	}

	/**
	 * The sunset icon flag falls back to defaultSunsetIcon, which starts true.
	 */
	public static final boolean getUseSunsetIcon(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseSunsetIcon");
		}
		return clockSettings1.sunsetIcon;
	}

	/**
	 * The persisted fields of one cached widget are written to the default preferences in one
	 * commit, and the HQ level follows in a second commit. The widget must be in the map. Fields
	 * that stay in memory, such as lastAlarmTime, locationChanged, intervalMillis and
	 * lastWeatherUpdateTime, are not written.
	 */
	public static void saveClockSettings(final Context context, final int id, final int widgetId)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		editor.putBoolean(
			context.getString(useSecondHandIds[id]) + widgetId, clockSettings1.useSecondHand);
		// This key has no widget id appended, so every widget overwrites the same global value.
		editor.putBoolean(context.getString(disableSecondHandIds[0]), disableSecondHand);
		editor.putBoolean(
			context.getString(useBgIds[id]) + widgetId, clockSettings1.useBg);
		editor.putBoolean(
			context.getString(useBgTransparentIds[id]) + widgetId, clockSettings1.useBgTransparent);
		editor.putBoolean(context.getString(useRingIds[id]) + widgetId, clockSettings1.useRing);

		// The three hour-mark flags are stored as false. Because of that, the next
		// loadClockSettings keeps hourMarksType exactly as written below instead of forcing it to
		// 1, 2 or 3.
		editor.putBoolean(context.getString(useHourMarksIds[id]) + widgetId, false);
		editor.putBoolean(context.getString(useHourLinesIds[id]) + widgetId, false);
		editor.putBoolean(context.getString(useHourWedgesIds[id]) + widgetId, false);
		String hourMarksTypeAsString;
		hourMarksTypeAsString = String.valueOf(clockSettings1.hourMarksType);
		// Types and colours are stored as strings, and loadClockSettings reads them back through
		// PreferenceUtils.readNumber with the default* fields as fallbacks.
		editor.putString(context.getString(hourMarksTypeIds[id]) + widgetId, hourMarksTypeAsString);

		editor.putBoolean(context.getString(useHourTextIds[id]) + widgetId, clockSettings1.useHourText);
		String hourTextTypeAsString = String.valueOf(clockSettings1.hourTextType);
		editor.putString(
			context.getString(hourTextTypeIds[id]) + widgetId, hourTextTypeAsString);

		editor.putBoolean(context.getString(animateBgIds[id]) + widgetId, clockSettings1.animateBackground);
		editor.putBoolean(context.getString(useThickHandIds[id]) + widgetId, clockSettings1.useThickHand);
		// The pointy and arrow hand flags are stored as false for the same reason as the hour-mark
		// flags: loadClockSettings then takes hourHandsType as saved.
		editor.putBoolean(context.getString(usePointyHandIds[id]) + widgetId, false);

		editor.putBoolean(context.getString(useArrowHandIds[id]) + widgetId, false);

		String hourHandsTypeAsString = String.valueOf(clockSettings1.hourHandsType);
		editor.putString(context.getString(hourHandsTypeIds[id]) + widgetId, hourHandsTypeAsString);
		editor.putBoolean(context.getString(trackSunsetIds[id]) + widgetId, clockSettings1.trackSunset);

		editor.putBoolean(context.getString(sunsetAlarmIds[id]) + widgetId, clockSettings1.sunsetAlarm);

		editor.putBoolean(context.getString(trackTwilightIds[id]) + widgetId, clockSettings1.trackTwilight);
		editor.putBoolean(context.getString(sunsetIconIds[id]) + widgetId, clockSettings1.sunsetIcon);
		editor.putBoolean(context.getString(displaySunriseIds[id]) + widgetId, clockSettings1.displaySunrise);

		// Colours are stored as decimal strings of the packed int. White, for example, is the int
		// -1 and is stored as "-1".
		editor.putString(context.getString(pickHandsColourIds[id]) + widgetId, String.valueOf(clockSettings1.handColour));
		editor.putString(context.getString(pickHandNightColourIds[id]) + widgetId, String.valueOf(clockSettings1.handNightColour));
		editor.putString(context.getString(pickBgNightColourIds[id]) + widgetId, String.valueOf(clockSettings1.bgNightColour));
		editor.putString(context.getString(pickTwilightColourIds[id]) + widgetId, String.valueOf(clockSettings1.twilightColour));
		editor.putString(context.getString(pickBackColourIds[id]) + widgetId, String.valueOf(clockSettings1.backColour));
		editor.putString(context.getString(pickSecondHandColourIds[id]) + widgetId, String.valueOf(clockSettings1.secondHandColour));
		editor.putString(context.getString(pickChartBgColourIds[id]) + widgetId, String.valueOf(clockSettings1.chartBgColour));

		editor.putBoolean(context.getString(useAlternativeTimezoneIds[id]) + widgetId, clockSettings1.useAlternativeTimezone);
		editor.putString(context.getString(timezoneEntryIds[id]) + widgetId, clockSettings1.timezoneEntry);
		// Coordinates are stored through Float.toString, so a latitude of 45.8f becomes "45.8",
		// which loadClockSettings parses back with Float.parseFloat.
		editor.putString(context.getString(cityLongitudeIds[id]) + widgetId, Float.toString(clockSettings1.cityLongitude));
		editor.putString(context.getString(cityLatitudeIds[id]) + widgetId, Float.toString(clockSettings1.cityLatitude));
		editor.putString(context.getString(customTimezoneNameIds[id]) + widgetId, clockSettings1.customTimezoneName);

		editor.putBoolean(context.getString(trackMeIds[id]) + widgetId, clockSettings1.trackMe);
		editor.putBoolean(context.getString(displayWeatherIds[id]) + widgetId, clockSettings1.displayWeather);

		editor.putString(context.getString(weatherTemperatureIds[id]) + widgetId, Float.toString(clockSettings1.weatherTemperature));

		editor.putString(context.getString(weatherIconIds[id]) + widgetId, clockSettings1.weatherIcon);

		// A seed that getWeatherSeed has randomised in memory is persisted here, and the same
		// value is then read back on the next load.
		editor.putString(context.getString(weatherSeedIds[id]) + widgetId, String.valueOf(clockSettings1.weatherSeed));

		editor.putString(context.getString(themeNameIds[id]) + widgetId, clockSettings1.themeName);
		editor.commit();
		// The HQ level goes in its own commit after the main one, using the same cached entry.
		saveHQModeLevel(context, id, widgetId);

		for (Map.Entry<Integer, ClockSettings> k : clockSettings.entrySet())
		{
		}
	}

	/**
	 * The thick hand flag falls back to defaultUseThickHand.
	 */
	public static final boolean getUseThickHand(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getUseThickHand");
		}
		return clockSettings1.useThickHand;
	}

	/** Writes the settings of fromWidgetId as the theme toWidgetId. */
	public static void saveThemeSettings(Context context,
		int toWidgetId,
		int fromWidgetId)
	{
		// Themes are kept in the package's "_myThemes" file rather than the default preferences.
		// They always use the index-0 key with "_Theme" and the theme id appended, so theme -101
		// is stored under the use_bg text followed by "_Theme-101".
		final Context appContext1 = MyApplication.appContext;
		SharedPreferences.Editor editor1 = appContext1.getSharedPreferences(
			appContext1.getPackageName()
				+ "_myThemes",
			Context.MODE_PRIVATE).edit();
		Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		// The source widget or theme must already be cached, because nothing loads or refreshes it
		// here.
		ClockSettings clockSettings1 = clockSettings.get(fromWidgetId);

		// loadTheme and getSavedThemeIds look for this use_bg key to decide that a theme exists,
		// so a theme becomes visible only once this key is committed.
		editor1.putBoolean(
			context.getString(useBgIds[0]) + "_Theme" + toWidgetId, clockSettings1.useBg);
		editor1.putBoolean(
			context.getString(useBgTransparentIds[0]) + "_Theme" + toWidgetId, clockSettings1.useBgTransparent);
		// The old hour-mark and hand-shape flags are stored as false, so loadTheme takes
		// hourMarksType and hourHandsType from the values written next.
		editor1.putBoolean(context.getString(useHourMarksIds[0]) + "_Theme" + toWidgetId, false);
		editor1.putBoolean(context.getString(useHourLinesIds[0]) + "_Theme" + toWidgetId, false);
		editor1.putBoolean(context.getString(useHourWedgesIds[0]) + "_Theme" + toWidgetId, false);

		String resourcePrefKey;
		resourcePrefKey = context.getString(hourMarksTypeIds[0]) + "_Theme" + toWidgetId;
		String hourMarksTypeAsString = String.valueOf(clockSettings1.hourMarksType);
		editor1.putString(resourcePrefKey, hourMarksTypeAsString);
		editor1.putBoolean(
			context.getString(useHourTextIds[0]) + "_Theme" + toWidgetId,
			clockSettings1.useHourText);
		editor1.putBoolean(
			context.getString(useRingIds[0]) + "_Theme" + toWidgetId,
			clockSettings1.useRing);
		editor1.putBoolean(context.getString(usePointyHandIds[0]) + "_Theme" + toWidgetId, false);
		editor1.putBoolean(context.getString(useArrowHandIds[0]) + "_Theme" + toWidgetId, false);

		resourcePrefKey = context.getString(hourHandsTypeIds[0]) + "_Theme" + toWidgetId;
		String hourHandsTypeAsString = String.valueOf(clockSettings1.hourHandsType);
		editor1.putString(resourcePrefKey, hourHandsTypeAsString);

		editor1.putBoolean(
			context.getString(useThickHandIds[0]) + "_Theme" + toWidgetId,
			clockSettings1.useThickHand);

		editor1.putBoolean(
			context.getString(animateBgIds[0]) + "_Theme" + toWidgetId,
			clockSettings1.animateBackground);

		editor1.putBoolean(context.getString(trackSunsetIds[0]) + "_Theme" + toWidgetId,
						clockSettings1.trackSunset);
		editor1.putBoolean(context.getString(trackTwilightIds[0]) + "_Theme" + toWidgetId,
						clockSettings1.trackTwilight);
		editor1.putBoolean(context.getString(sunsetIconIds[0]) + "_Theme" + toWidgetId,
						clockSettings1.sunsetIcon);
		editor1.putBoolean(context.getString(displaySunriseIds[0]) + "_Theme" + toWidgetId,
						clockSettings1.displaySunrise);
		final String hourTextTypeAsString = String.valueOf(clockSettings1.hourTextType);
		resourcePrefKey = context.getString(hourTextTypeIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, hourTextTypeAsString);
		resourcePrefKey = context.getString(pickHandsColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.handColour));
		resourcePrefKey = context.getString(pickHandNightColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.handNightColour));
		resourcePrefKey = context.getString(pickBgNightColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.bgNightColour));
		resourcePrefKey = context.getString(pickTwilightColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.twilightColour));
		resourcePrefKey = context.getString(pickBackColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.backColour));
		resourcePrefKey = context.getString(pickSecondHandColourIds[0]) + "_Theme" + toWidgetId;
		editor1.putString(resourcePrefKey, String.valueOf(clockSettings1.secondHandColour));
		String themeNameKey;
		themeNameKey = context.getString(themeNameIds[0]) + "_Theme" + toWidgetId;
		// String.valueOf turns a null name into the text "null" rather than failing.
		String themeNameToPut = String.valueOf(clockSettings1.themeName);
		editor1.putString(themeNameKey, themeNameToPut);
		// All theme keys go to disk in one synchronous commit before the entry is reloaded from
		// the file below.
		editor1.commit();
		// The theme gets its own entry, read back from what was just stored, so later changes to
		// the widget and loads of the theme stay apart.
		clockSettings.remove(toWidgetId);
		loadTheme(context, toWidgetId);
	}

	/**
	 * The weather icon code is DEFAULT_WEATHER_ICON until a fetch saves another one; after a
	 * failed fetch it is "wx".
	 */
	public static final String getWeatherIcon(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getWeatherIcon");
		}
		return clockSettings1.weatherIcon;
	}

	/**
	 * The seed is returned as loaded from preferences; a seed still at UNSET_SEED is first
	 * replaced as described below.
	 */
	public static int getWeatherSeed(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getWeatherIcon");
		}
		// An unset seed is replaced by a random one and kept in memory
		if (clockSettings1.weatherSeed == UNSET_SEED)
		{
			final Stack<String> seedWarnings = new Stack<String>();
			final int seedHqModeDefault = hqModeDefaults[1];
			final ClockSettings seededSettings = clockSettings.get(widgetId);
			// nextInt(60) gives a value from 0 to 59. The new value reaches preferences only when
			// saveClockSettings next runs for this widget.
			seededSettings.weatherSeed = new Random().nextInt(60);
			clockSettings.put(widgetId, seededSettings);
		}
		// clockSettings1 and seededSettings are the same map entry for the same key, so the value
		// returned here is the new seed.
		return clockSettings1.weatherSeed;
	}

	/**
	 * The value is a whole-degree result from onPostExecute, -100.0 after a failed fetch, or
	 * DEFAULT_TEMPERATURE when none is stored.
	 */
	public static final float getWeatherTemperature(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getWeatherTemperature");
		}
		return clockSettings1.weatherTemperature;
	}

	/**
	 * The look of one widget is copied onto another: background, ring, hour marks and text, hand
	 * shapes and every colour. Timezone, location, weather, second hand and HQ level stay as they
	 * were. A widget that is not cached is loaded from preferences first, and at the end the
	 * target is saved and a redraw is started.
	 */
	public static void cloneClock(final Context context, final int srcwidgetId, final int targetwidgetId, final int srcId, final int targetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings srcSettings = clockSettings.get(srcwidgetId);
		if (srcSettings == null)
		{
			WidgetPrefs.loadClockSettings(MyApplication.appContext, srcId, srcwidgetId);
			srcSettings = WidgetPrefs.clockSettings.get(srcwidgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na cloneClock");
		}
		ClockSettings targetSettings = clockSettings.get(targetwidgetId);
		if (targetSettings == null)
		{
			WidgetPrefs.loadClockSettings(MyApplication.appContext, targetId, targetwidgetId);
			targetSettings = WidgetPrefs.clockSettings.get(targetwidgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na cloneClock");
		}
		targetSettings.useBg = srcSettings.useBg;
		targetSettings.useBgTransparent = srcSettings.useBgTransparent;
		targetSettings.useHourMarks = srcSettings.useHourMarks;
		targetSettings.useHourLines = srcSettings.useHourLines;
		targetSettings.useHourWedges = srcSettings.useHourWedges;
		targetSettings.hourMarksType = srcSettings.hourMarksType;
		targetSettings.useHourText = srcSettings.useHourText;
		targetSettings.useRing = srcSettings.useRing;
		targetSettings.usePointyHand = srcSettings.usePointyHand;
		targetSettings.useArrowHand = srcSettings.useArrowHand;
		targetSettings.hourHandsType = srcSettings.hourHandsType;
		targetSettings.useThickHand = srcSettings.useThickHand;
		targetSettings.animateBackground = srcSettings.animateBackground;
		targetSettings.trackSunset = srcSettings.trackSunset;
		targetSettings.trackTwilight = srcSettings.trackTwilight;
		targetSettings.sunsetIcon = srcSettings.sunsetIcon;
		targetSettings.displaySunrise = srcSettings.displaySunrise;
		targetSettings.hourTextType = srcSettings.hourTextType;
		targetSettings.handColour = srcSettings.handColour;
		targetSettings.handNightColour = srcSettings.handNightColour;
		targetSettings.bgNightColour = srcSettings.bgNightColour;
		targetSettings.twilightColour = srcSettings.twilightColour;
		targetSettings.backColour = srcSettings.backColour;
		targetSettings.secondHandColour = srcSettings.secondHandColour;
		targetSettings.chartBgColour = srcSettings.chartBgColour;
		// The old flags win over the copied type, and the later checks win over the earlier ones:
		// wedges over lines over marks, and arrow over pointy. A source with both useHourLines and
		// useHourWedges true gives hourMarksType 3.
		if (srcSettings.useHourMarks)
		{
			targetSettings.hourMarksType = 1;
		}
		if (srcSettings.useHourLines)
		{
			targetSettings.hourMarksType = 2;
		}
		if (srcSettings.useHourWedges)
		{
			targetSettings.hourMarksType = 3;
		}
		if (srcSettings.usePointyHand)
		{
			targetSettings.hourHandsType = 1;
		}
		if (srcSettings.useArrowHand)
		{
			targetSettings.hourHandsType = 2;
		}
		clockSettings.put(targetwidgetId, targetSettings);
		// saveClockSettings stores the old flags as false, so the type set above is the one that
		// survives the next load.
		WidgetPrefs.saveClockSettings(context, targetId, targetwidgetId);
		WidgetPrefs.startWidgetUpdate(targetId, targetwidgetId);
	}

	/**
	 * AppWidgetManager is asked for the placed ids of the three providers, and the result is the
	 * provider index of the given widget: 0 for _L, 1 for _S, 2 for _XL. An id listed by more than
	 * one provider takes the later index.
	 */
	public static int getWidgetClockType(int widgetId)
	{
		AppWidgetManager manager = AppWidgetManager.getInstance(MyApplication.appContext);
		ComponentName[] componentList = new ComponentName[3];
		componentList[0] = new ComponentName(MyApplication.appContext.getPackageName(), MainAppWidgetProvider_L.class.getName());
		componentList[1] = new ComponentName(MyApplication.appContext.getPackageName(), MainAppWidgetProvider_S.class.getName());
		componentList[2] = new ComponentName(MyApplication.appContext.getPackageName(), MainAppWidgetProvider_XL.class.getName());
		int[] allWidgetIds;
		HashMap<Integer, Integer> clockTypes = null;

		for (int i = 0; i <= 2; i++)
		{
			if (componentList[i] != null)
			{
				allWidgetIds = manager.getAppWidgetIds(componentList[i]);
				for (int placedId : allWidgetIds)
				{
					if (clockTypes == null)
					{
						clockTypes = new HashMap<Integer, Integer>();
					}
					clockTypes.put(placedId, i);
				}
			}
		}
		if (clockTypes != null)
		{
			// -1 also when the widget is not among the placed ones
			final Integer clockType = clockTypes.get(widgetId);
			return clockType != null ? clockType : -1;
		}
		else
		{
			return -1;
		}
	}

	/** Copies the factory themes from the assets into the shared preferences folder. */
	public static void copyFactoryThemesFile() throws IOException
	{
		// The asset is named after the package plus "_FactoryThemes.xml" and is copied to
		// dataDir/shared_prefs under the same name. That is the file the platform opens for
		// getSharedPreferences with the package plus "_FactoryThemes".
		InputStream in = MyApplication.appContext.getAssets().open(
						MyApplication.appContext.getPackageName() + "_FactoryThemes.xml");
		String newFileName = MyApplication.appContext.getApplicationInfo().dataDir
						+ "/shared_prefs/"
						+ MyApplication.appContext.getPackageName() + "_FactoryThemes.xml";

		// On a fresh install no preferences file has been written yet, so the folder may be missing.
		new File(newFileName).getParentFile().mkdirs();
		// Both streams are closed when the copy ends, also when it fails.
		try (in; OutputStream out = new FileOutputStream(newFileName))
		{
			// The copy uses a 1 KB buffer, and the loop ends when read returns -1 at the end of
			// the asset.
			final byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, read);
			}
			out.flush();
		}
	}

	/**
	 * A theme counts as factory only when the name stored for its id in the factory file equals
	 * the name getThemeName returns for that id. That call may trigger a refresh when the id is
	 * not cached.
	 */
	public static boolean isFactoryTheme(int widgetId)
	{
		return (MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_FactoryThemes", Context.MODE_PRIVATE).getString(MyApplication.appContext.getResources().getString(themeNameIds[0]) + "_Theme" + widgetId, "").equals(getThemeName(widgetId)));
	}

	/** Removes the theme and moves every following theme one place up. */
	public static void deleteTheme(int widgetId)
	{
		// The boxed Integer is needed because it is the key removed from the map and the counter
		// of the downward search.
		Integer fromWidgetId = widgetId;

		final SharedPreferences sp = MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_myThemes",
				Context.MODE_PRIVATE);

		// Every key of the theme is removed in one editor and one commit, so the file never keeps
		// half a theme after this step.
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet())
		{
			if (entry.getKey().contains("_Theme" + fromWidgetId))
			{
				editor.remove(entry.getKey());
			}
		}
		editor.commit();

		// The deleted theme leaves the map as well, so getLoadedThemeIds stops listing it straight
		// away.
		clockSettings.remove(fromWidgetId);

		final Context context = MyApplication.appContext;
		// The loop walks downward from the deleted id to -251 and takes the first theme still in
		// the map. Deleting -103 while -104 is cached reloads -104, saves it as -103 and then
		// deletes -104 in turn, which repeats with -105 and so on. Only themes present in the map
		// are moved.
		while (--fromWidgetId >= -251)
		{
			if (clockSettings.containsKey(fromWidgetId))
			{
				loadTheme(context, fromWidgetId);
				WidgetPrefs.saveThemeSettings(context, fromWidgetId + 1, fromWidgetId);
				// The recursive call moves the themes below this one, so this loop stops here.
				deleteTheme(fromWidgetId);
				break;
			}
		}
	}

	/**
	 * The factory theme file is made to exist and to be at least the bundled version, and then
	 * themes are loaded into the map in two runs. The first run goes from 0 down to -100 and the
	 * second from -101 down to -250; each run stops at the first id loadTheme cannot find. Because
	 * loadTheme sets the defaults, the default* fields end up holding the last theme found.
	 */
	public static void ensureFactoryThemes(Context context)
	{
		String currentVersion;
		String hardCodedVersion;
		String factoryFilePath = MyApplication.appContext.getApplicationInfo().dataDir
						+ "/shared_prefs/" + MyApplication.appContext.getPackageName()
						+ "_FactoryThemes.xml";
		File factoryFile = new File("", factoryFilePath);
		if (!factoryFile.exists())
		{
			try
			{
				copyFactoryThemesFile();
			}
			catch (IOException e)
			{
				Log.e("ClockWidget", "Copying factory xml failed");
			}
		}
		// The version is kept as text under "Version" and read with "0" as the fallback when the
		// key is missing.
		currentVersion = MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_FactoryThemes",
				Context.MODE_PRIVATE).getString("Version", "0");
		hardCodedVersion = "216";
		// The versions are compared as numbers, so a stored "99" counts as older than "216" even
		// though it would sort after it as text. A non-numeric stored value makes Long.parseLong
		// throw NumberFormatException.
		if (Long.parseLong(currentVersion) < Long.parseLong(hardCodedVersion))
		{
			try
			{
				copyFactoryThemesFile();
			}
			catch (IOException e)
			{
				Log.e("ClockWidget", "Copying factory xml failed");
			}
		}
		// With factory themes 0 to -5, this run loads those six and stops at -6.
		Integer themeInd = 0;
		while (themeInd > -101)
		{
			if (loadTheme(context, themeInd))
			{
				themeInd--;
			}
			else
			{
				break;
			}
		}
		// With saved themes -101 to -103, this run loads those three and stops at -104; a gap ends
		// the run even if higher-numbered themes exist below it.
		themeInd = -101;
		while (themeInd > -251)
		{
			if (loadTheme(context, themeInd))
			{
				themeInd--;
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * The HQ level is read from the default preferences as a decimal string, with
	 * hqModeDefaults[1] as the fallback. A stored value that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public static void readHQSettings(Context context, int id, int widgetId)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na readHQSettings");
		}
		clockSettings1.hqModeLevel = Integer.parseInt(defaultSharedPreferences.getString(
			context.getString(useHqModeIds[id]) + widgetId, Integer.toString(hqModeDefaults[1])));
		clockSettings.put(widgetId, clockSettings1);
	}

	/**
	 * A widget's entry is rebuilt from the default preferences, reusing the cached object when
	 * there is one. The first load of a widget also makes sure the factory themes exist and are
	 * loaded. Before any field is read, the last used theme (Last_Theme_ID in "_myThemes", default
	 * 0) is loaded, and that sets the default* fields used as fallbacks below, so a widget with no
	 * stored values takes that theme's look.
	 */
	public static void loadClockSettings(Context context, int id, int widgetId)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			clockSettings1 = new ClockSettings();
			ensureFactoryThemes(context);
		}
		loadTheme(context,
			MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_myThemes", Context.MODE_PRIVATE)
				.getInt("Last_Theme_ID", 0));
		clockSettings1.useSecondHand = prefs.getBoolean(context.getString(useSecondHandIds[id]) + widgetId, false);
		// The interval is reset to 1000 ms on every load; setIntervalMillis can later raise it to
		// 2000.
		if (clockSettings1.intervalMillis != 1000)
		{
			clockSettings1.intervalMillis = 1000;
		}
		disableSecondHand = prefs.getBoolean(context.getString(disableSecondHandIds[0]), true);
		clockSettings1.useBg = prefs.getBoolean(context.getString(useBgIds[id]) + widgetId, defaultUseBg);
		clockSettings1.useBgTransparent = prefs.getBoolean(context.getString(useBgTransparentIds[id]) + widgetId, defaultUseBgTransparent);
		clockSettings1.useRing = prefs.getBoolean(context.getString(useRingIds[id]) + widgetId, defaultUseRing);
		clockSettings1.useHourMarks = prefs.getBoolean(context.getString(useHourMarksIds[id]) + widgetId, false);
		clockSettings1.useHourLines = prefs.getBoolean(context.getString(useHourLinesIds[id]) + widgetId, false);
		clockSettings1.useHourWedges = prefs.getBoolean(context.getString(useHourWedgesIds[id]) + widgetId, false);
		String resourcePrefKey = context.getString(hourMarksTypeIds[id]) + widgetId;
		// The stored type is read first and then replaced by any old flag that is set, with the
		// later checks winning: marks give 1, lines give 2 and wedges give 3.
		clockSettings1.hourMarksType = (int) PreferenceUtils.readNumber(defaultHourMarksType, prefs, resourcePrefKey);
		if (clockSettings1.useHourMarks)
		{
			clockSettings1.hourMarksType = 1;
		}
		if (clockSettings1.useHourLines)
		{
			clockSettings1.hourMarksType = 2;
		}
		if (clockSettings1.useHourWedges)
		{
			clockSettings1.hourMarksType = 3;
		}
		clockSettings1.useHourText = prefs.getBoolean(context.getString(useHourTextIds[id]) + widgetId, defaultUseHourText);
		resourcePrefKey = context.getString(hourTextTypeIds[id]) + widgetId;
		clockSettings1.hourTextType = (int) PreferenceUtils.readNumber(defaultHourTextType, prefs, resourcePrefKey);
		clockSettings1.animateBackground = prefs.getBoolean(context.getString(animateBgIds[id]) + widgetId, defaultAnimateBackground);
		clockSettings1.useThickHand = prefs.getBoolean(context.getString(useThickHandIds[id]) + widgetId, defaultUseThickHand);
		clockSettings1.usePointyHand = prefs.getBoolean(context.getString(usePointyHandIds[id]) + widgetId, false);
		clockSettings1.useArrowHand = prefs.getBoolean(context.getString(useArrowHandIds[id]) + widgetId, false);
		resourcePrefKey = context.getString(hourHandsTypeIds[id]) + widgetId;
		// The same rule applies to hands: a set pointy flag gives type 1, and a set arrow flag
		// gives 2, which overrides it.
		clockSettings1.hourHandsType = (int) PreferenceUtils.readNumber(defaultHourHandsType, prefs, resourcePrefKey);
		if (clockSettings1.usePointyHand)
		{
			clockSettings1.hourHandsType = 1;
		}
		if (clockSettings1.useArrowHand)
		{
			clockSettings1.hourHandsType = 2;
		}
		clockSettings1.trackSunset = prefs.getBoolean(context.getString(trackSunsetIds[id]) + widgetId, defaultTrackSunset);
		clockSettings1.sunsetAlarm = prefs.getBoolean(context.getString(sunsetAlarmIds[id]) + widgetId, false);
		clockSettings1.trackTwilight = prefs.getBoolean(context.getString(trackTwilightIds[id]) + widgetId, defaultTrackTwilight);
		clockSettings1.sunsetIcon = prefs.getBoolean(context.getString(sunsetIconIds[id]) + widgetId, defaultSunsetIcon);
		clockSettings1.displaySunrise = prefs.getBoolean(context.getString(displaySunriseIds[id]) + widgetId, defaultDisplaySunrise);
		resourcePrefKey = context.getString(pickHandsColourIds[id]) + widgetId;
		clockSettings1.handColour = (int) PreferenceUtils.readNumber(defaultHandColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickHandNightColourIds[id]) + widgetId;
		clockSettings1.handNightColour = (int) PreferenceUtils.readNumber(defaultHandNightColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickBgNightColourIds[id]) + widgetId;
		clockSettings1.bgNightColour = (int) PreferenceUtils.readNumber(defaultBgNightColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickTwilightColourIds[id]) + widgetId;
		clockSettings1.twilightColour = (int) PreferenceUtils.readNumber(defaultTwilightColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickBackColourIds[id]) + widgetId;
		clockSettings1.backColour = (int) PreferenceUtils.readNumber(defaultBackColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickSecondHandColourIds[id]) + widgetId;
		clockSettings1.secondHandColour = (int) PreferenceUtils.readNumber(defaultSecondHandColour, prefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickChartBgColourIds[id]) + widgetId;
		clockSettings1.chartBgColour = (int) PreferenceUtils.readNumber(defaultChartBgColour, prefs, resourcePrefKey);
		clockSettings1.useAlternativeTimezone = prefs.getBoolean(context.getString(useAlternativeTimezoneIds[id]) + widgetId, false);
		// The timezone falls back to DEFAULT_TIMEZONE rather than to any theme value, because
		// themes do not store a timezone.
		clockSettings1.timezoneEntry = prefs.getString(context.getString(timezoneEntryIds[id]) + widgetId, DEFAULT_TIMEZONE);
		// The coordinates are kept as strings with "0.0" as the fallback. Text that is not a
		// number makes Float.parseFloat throw NumberFormatException.
		clockSettings1.cityLatitude = Float.parseFloat(prefs.getString(context.getString(cityLatitudeIds[id]) + widgetId,
				Float.toString(0.0F)));
		clockSettings1.cityLongitude = Float.parseFloat(prefs.getString(context.getString(cityLongitudeIds[id]) + widgetId,
				Float.toString(0.0F)));
		// The fallback here is the custom_timezone_name_default resource, whereas a new
		// ClockSettings starts from DEFAULT_CUSTOM_TIMEZONE_NAME.
		clockSettings1.customTimezoneName = prefs.getString(context.getString(customTimezoneNameIds[id]) + widgetId,
				context.getString(R.string.custom_timezone_name_default));
		clockSettings1.trackMe = prefs.getBoolean(context.getString(trackMeIds[id]) + widgetId, false);
		clockSettings1.displayWeather = prefs.getBoolean(context.getString(displayWeatherIds[id]) + widgetId, false);
		clockSettings1.weatherTemperature = Float.parseFloat(prefs.getString(context.getString(weatherTemperatureIds[id]) + widgetId,
				Float.toString(DEFAULT_TEMPERATURE)));
		clockSettings1.weatherIcon = prefs.getString(context.getString(weatherIconIds[id]) + widgetId, DEFAULT_WEATHER_ICON);
		resourcePrefKey = context.getString(weatherSeedIds[id]) + widgetId;
		// A widget with no stored seed gets UNSET_SEED, and getWeatherSeed replaces it with a
		// random one on first read.
		clockSettings1.weatherSeed = (int) PreferenceUtils.readNumber(UNSET_SEED, prefs, resourcePrefKey);
		for (Map.Entry<Integer, ClockSettings> k : clockSettings.entrySet())
		{
		}
		// The entry must be in the map before readHQSettings runs; otherwise that method would
		// take the WidgetRefresher.refresh path for a missing widget.
		clockSettings.put(widgetId, clockSettings1);
		readHQSettings(context, id, widgetId);
		for (Map.Entry<Integer, ClockSettings> k : clockSettings.entrySet())
		{
		}
	}

	/** Loads a saved or factory theme into the settings map and into the defaults; false when the theme does not exist. */
	public static boolean loadTheme(Context context, int widgetId)
	{
		final Context appContext1 = MyApplication.appContext;
		// The user file is opened first; the factory file is used only when the user file lacks
		// this theme id.
		SharedPreferences themePrefs = appContext1.getSharedPreferences(
			appContext1.getPackageName() + "_myThemes",
			Context.MODE_PRIVATE);
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			clockSettings1 = new ClockSettings();
		}

		// A theme exists when its use_bg key is present. Because the user file is checked first, a
		// saved theme hides a factory theme with the same id.
		if (!themePrefs.contains(context.getString(useBgIds[0]) + "_Theme" + widgetId))
		{
			// MODE_MULTI_PROCESS makes the platform check the file on disk for changes even when
			// it has already been loaded, so a copy written by copyFactoryThemesFile can be picked
			// up.
			themePrefs = appContext1.getSharedPreferences(
				appContext1.getPackageName() + "_FactoryThemes",
				Context.MODE_MULTI_PROCESS);
			if (!themePrefs.contains(context.getString(useBgIds[0]) + "_Theme" + widgetId))
			{
				return false;
			}
		}

		// Each value goes both into the entry and into the matching default field, and the current
		// default is the fallback for a missing key. A theme that lacks a key therefore inherits
		// it from the theme loaded before it.
		clockSettings1.useBg = defaultUseBg = themePrefs.getBoolean(context.getString(useBgIds[0]) + "_Theme" + widgetId, defaultUseBg);
		clockSettings1.useBgTransparent = defaultUseBgTransparent = themePrefs.getBoolean(
			context.getString(useBgTransparentIds[0]) + "_Theme" + widgetId, defaultUseBgTransparent);
		clockSettings1.useHourMarks = defaultUseHourMarks = themePrefs.getBoolean(
			context.getString(useHourMarksIds[0]) + "_Theme" + widgetId, false);
		clockSettings1.useHourLines = defaultUseHourLines = themePrefs.getBoolean(
			context.getString(useHourLinesIds[0]) + "_Theme" + widgetId, false);
		clockSettings1.useHourWedges = defaultUseHourWedges = themePrefs.getBoolean(
			context.getString(useHourWedgesIds[0]) + "_Theme" + widgetId, false);

		String resourcePrefKey;
		resourcePrefKey = context.getString(hourMarksTypeIds[0]) + "_Theme" + widgetId;
		clockSettings1.hourMarksType = defaultHourMarksType =
					(int) PreferenceUtils.readNumber(defaultHourMarksType, themePrefs, resourcePrefKey);
		clockSettings1.useHourText = defaultUseHourText = themePrefs.getBoolean(
			context.getString(useHourTextIds[0]) + "_Theme" + widgetId, defaultUseHourText);
		clockSettings1.useRing = defaultUseRing = themePrefs.getBoolean(
			context.getString(useRingIds[0]) + "_Theme" + widgetId, defaultUseRing);
		clockSettings1.usePointyHand = defaultUsePointyHand = themePrefs.getBoolean(
			context.getString(usePointyHandIds[0]) + "_Theme" + widgetId, false);
		clockSettings1.useArrowHand = defaultUseArrowHand = themePrefs.getBoolean(
			context.getString(useArrowHandIds[0]) + "_Theme" + widgetId, false);
		resourcePrefKey = context.getString(hourHandsTypeIds[0]) + "_Theme" + widgetId;
		clockSettings1.hourHandsType = defaultHourHandsType =
					(int) PreferenceUtils.readNumber(defaultHourHandsType, themePrefs, resourcePrefKey);
		clockSettings1.useThickHand = defaultUseThickHand = themePrefs.getBoolean(
			context.getString(useThickHandIds[0]) + "_Theme" + widgetId, defaultUseThickHand);
		clockSettings1.animateBackground = defaultAnimateBackground = themePrefs.getBoolean(
			context.getString(animateBgIds[0]) + "_Theme" + widgetId, defaultAnimateBackground);
		clockSettings1.trackSunset = defaultTrackSunset = themePrefs.getBoolean(
			context.getString(trackSunsetIds[0]) + "_Theme" + widgetId, defaultTrackSunset);
		clockSettings1.trackTwilight = defaultTrackTwilight = themePrefs.getBoolean(
			context.getString(trackTwilightIds[0]) + "_Theme" + widgetId, defaultTrackTwilight);
		clockSettings1.sunsetIcon = defaultSunsetIcon = themePrefs.getBoolean(
			context.getString(sunsetIconIds[0]) + "_Theme" + widgetId, defaultSunsetIcon);
		clockSettings1.displaySunrise = defaultDisplaySunrise = themePrefs.getBoolean(
			context.getString(displaySunriseIds[0]) + "_Theme" + widgetId, defaultDisplaySunrise);
		resourcePrefKey = context.getString(hourTextTypeIds[0]) + "_Theme" + widgetId;
		clockSettings1.hourTextType = defaultHourTextType =
					(int) PreferenceUtils.readNumber(defaultHourTextType, themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickHandsColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.handColour = defaultHandColour = (int) PreferenceUtils.readNumber(defaultHandColour,
											themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickHandNightColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.handNightColour = defaultHandNightColour =
					(int) PreferenceUtils.readNumber(defaultHandNightColour, themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickBgNightColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.bgNightColour = defaultBgNightColour =
					(int) PreferenceUtils.readNumber(defaultBgNightColour, themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickTwilightColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.twilightColour = defaultTwilightColour =
					(int) PreferenceUtils.readNumber(defaultTwilightColour, themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickBackColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.backColour = defaultBackColour =
					(int) PreferenceUtils.readNumber(defaultBackColour, themePrefs, resourcePrefKey);
		resourcePrefKey = context.getString(pickSecondHandColourIds[0]) + "_Theme" + widgetId;
		clockSettings1.secondHandColour = defaultSecondHandColour =
					(int) PreferenceUtils.readNumber(defaultSecondHandColour, themePrefs,
							resourcePrefKey);

		resourcePrefKey = context.getString(themeNameIds[0]) + "_Theme" + widgetId;
		// The theme name is not copied into any default, and a missing key gives
		// DEFAULT_THEME_NAME.
		clockSettings1.themeName = themePrefs.getString(resourcePrefKey, DEFAULT_THEME_NAME);
		// An existing cached entry is updated in place and put again; a new object is made only
		// when the id was absent.
		clockSettings.put(widgetId, clockSettings1);
		return true;
	}

	/**
	 * Only the user file is scanned, from -101 down to -250. A gap is skipped while the id is -141
	 * or above, but below -141 the first gap ends the scan. With saved themes -101, -103 and -143
	 * and no -142, the result is -103 and -101 only, returned in ascending order.
	 */
	public static final Set<Integer> getSavedThemeIds()
	{
		TreeSet<Integer> savedThemeIds = new TreeSet<Integer>();
		final Context context = MyApplication.appContext;
		final SharedPreferences myThemes = context.getSharedPreferences(context.getPackageName() + "_myThemes", Context.MODE_PRIVATE);
		Integer themeInd = -101;
		while (themeInd > -251)
		{
			if (myThemes.contains(context.getString(useBgIds[0]) + "_Theme" + themeInd))
			{
				savedThemeIds.add(themeInd);
			}
			else
			{
				if (themeInd < -141)
				{
					break;
				}
			}
			themeInd--;
		}
		return savedThemeIds;
	}

	/**
	 * At most one fetch runs per widget at a time, keyed by widget id. The query is built from the
	 * cached coordinates, so latitude 51.5 and longitude -0.12 give "lat=51.5&lon=-0.12". The id
	 * and widget id are passed along as strings so the task can store its result in the right
	 * entry.
	 */
	public static void requestWeatherUpdate(int id, int widgetId)
	{
		boolean alreadyRequested = false;
		if (pendingWeatherRequests != null)
		{
			final Integer pendingId = pendingWeatherRequests.get(widgetId);
			alreadyRequested = pendingId != null;
		}
		if (!alreadyRequested)
		{
			if (pendingWeatherRequests == null)
			{
				pendingWeatherRequests = new HashMap<Integer, Integer>();
			}
			// The widget is marked as pending before the task starts, so a second call in between
			// finds it and returns without fetching.
			pendingWeatherRequests.put(widgetId, id);

			new WeatherFetchTask().execute("lat=" + String.valueOf(getCityLatitude(id, widgetId))
							+ "&lon=" + String.valueOf(getCityLongitude(id, widgetId)),
							String.valueOf(id), String.valueOf(widgetId));
		}
	}

	/**
	 * Every placed widget from all three providers goes into the map chosen by listIndex, with
	 * the provider index as its value. Entries are only ever added here, never removed. An unknown
	 * listIndex leaves everything unchanged.
	 */
	public static void refreshWidgetIds(int listIndex)
	{
		final Context context = MyApplication.appContext;
		TreeMap<Integer, Integer> widgetIds = null;
		ComponentName[] componentList = new ComponentName[3];
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] allWidgetIds;
		componentList[0] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
		componentList[1] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_S.class.getName());
		componentList[2] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName());
		for (int i = 0; i <= 2; i++)
		{
			if (componentList[i] != null)
			{
				allWidgetIds = manager.getAppWidgetIds(componentList[i]);
				for (int widgetId : allWidgetIds)
				{
					// The target map is chosen for each placed widget in turn. When no widgets are
					// placed at all, no map is created, and an existing map is still snapshotted
					// again below.
					switch (listIndex)
					{
						case 0:
							if (widgetIdsType0 == null)
							{
								widgetIdsType0 = new TreeMap<Integer, Integer>();
							}
							widgetIds = widgetIdsType0;
							break;
						case 1:
							if (widgetIdsType1 == null)
							{
								widgetIdsType1 = new TreeMap<Integer, Integer>();
							}
							widgetIds = widgetIdsType1;
							break;
						case 2:
							if (widgetIdsType2 == null)
							{
								widgetIdsType2 = new TreeMap<Integer, Integer>();
							}
							widgetIds = widgetIdsType2;
							break;
						default:
							continue;
					}
					// A widget placed under two providers keeps the later provider index, since
					// put replaces the value.
					widgetIds.put(widgetId, i);
				}
			}
		}
		switch (listIndex)
		{
			case 0:
				if (widgetIdsType0 != null)
				{
					// toArray on the TreeMap's key set gives the widget ids in ascending order.
					typeZeroIds = widgetIdsType0.navigableKeySet().toArray(new Integer[0]);
				}
				break;
			case 1:
				if (widgetIdsType1 != null)
				{
					typeOneIds = widgetIdsType1.navigableKeySet().toArray(new Integer[0]);
				}
				break;
			case 2:
				if (widgetIdsType2 != null)
				{
					typeTwoIds = widgetIdsType2.navigableKeySet().toArray(new Integer[0]);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A global flag in the default preferences, false until something stores true under
	 * "Icon_Set".
	 */
	public static boolean isIconSetDone()
	{
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("Icon_Set", false);
	}

	/**
	 * A global flag, false until something stores true under "Sunset_Symbols_Set".
	 */
	public static boolean isSunsetSymbolsSet()
	{
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext).getBoolean("Sunset_Symbols_Set", false);
	}

	/**
	 * The animated background flag falls back to defaultAnimateBackground, which themes can
	 * change.
	 */
	public static final boolean getAnimateBackground(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getAnimateBackground");
		}
		return clockSettings1.animateBackground;
	}

	/**
	 * The background colour is a packed colour int; its default comes from the black colour
	 * resource unless a theme replaced it.
	 */
	public static final int getBackColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getBackColour");
		}
		return clockSettings1.backColour;
	}

	/**
	 * The night background colour falls back to defaultBgNightColour.
	 */
	public static final int getBgNightColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getBgNightColour");
		}
		return clockSettings1.bgNightColour;
	}

	/**
	 * The latitude is a float parsed from its stored string; requestWeatherUpdate reads it to
	 * build the weather query.
	 */
	public static final float getCityLatitude(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getCityLatitude");
		}
		return clockSettings1.cityLatitude;
	}

	/**
	 * The longitude is handled like the latitude and is also used by requestWeatherUpdate.
	 */
	public static final float getCityLongitude(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getCityLongitude");
		}
		return clockSettings1.cityLongitude;
	}

	/**
	 * The name shown for the custom timezone falls back, on load, to the
	 * custom_timezone_name_default resource.
	 */
	public static final String getCustomTimeZoneName(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getCustomTimeZoneName");
		}
		return clockSettings1.customTimezoneName;
	}

	/**
	 * The sunrise display flag falls back to defaultDisplaySunrise.
	 */
	public static final boolean getDisplaySunrise(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getDisplaySunrise");
		}
		return clockSettings1.displaySunrise;
	}

	/**
	 * loadClockSettings reads the weather display flag with false as the fallback; it is not part
	 * of themes.
	 */
	public static final boolean getDisplayWeather(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getDisplayWeather");
		}
		return clockSettings1.displayWeather;
	}

	/**
	 * The level comes from readHQSettings or from setHQModeLevel, which raises anything below 10
	 * to 10.
	 */
	public static final int getHQModeLevel(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHQModeLevel");
		}
		return clockSettings1.hqModeLevel;
	}

	/**
	 * The day colour of the hands falls back to defaultHandColour.
	 */
	public static final int getHandColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHandColour");
		}
		return clockSettings1.handColour;
	}

	/**
	 * The night colour of the hands falls back to defaultHandNightColour.
	 */
	public static final int getHandNightColour(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHandNightColour");
		}
		return clockSettings1.handNightColour;
	}

	/**
	 * Hand type 1 comes from the pointy flag and 2 from the arrow flag; setHourHandsType stores
	 * negative values as 0.
	 */
	public static final int getHourHandsType(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHourHandsType");
		}
		return clockSettings1.hourHandsType;
	}

	/**
	 * Hour mark type 1, 2 or 3 comes from the marks, lines or wedges flags; setHourMarksType
	 * stores negative values as 0.
	 */
	public static final int getHourMarksType(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHourMarksType");
		}
		return clockSettings1.hourMarksType;
	}

	/**
	 * Although it takes no interval, this method switches the widget to 2000 ms. On a miss it
	 * loads the widget from preferences instead of refreshing it; that load sets 1000 first, which
	 * is then raised here.
	 */
	public static final void setIntervalMillis(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetPrefs.loadClockSettings(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na setIntervalMillisec");
		}
		if (clockSettings1.intervalMillis != 2000)
		{
			clockSettings1.intervalMillis = 2000;
			clockSettings.put(widgetId, clockSettings1);
		}
	}

	/**
	 * The hour text style number falls back to defaultHourTextType, which themes can change.
	 */
	public static final int getHourTextType(int id, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			WidgetRefresher.refresh(MyApplication.appContext, id, widgetId);
			clockSettings1 = clockSettings.get(widgetId);
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na getHourTextType");
		}
		return clockSettings1.hourTextType;
	}

	/** Stores the alarm time and returns the time passed since the previous one. */
	public static long setLastAlarmTime(final long timeNow, final int id, final int widgetId)
	{
		long lastDelta = 0;
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);
		if (clockSettings1 == null)
		{
			Log.d("ClockWidget", "Neocekivani null pointer u pozivu na setLastAlarmTime");
			return 0;
		}
		// The first call after an entry is created sees lastAlarmTime 0, so the returned delta is
		// the whole timeNow.
		lastDelta = timeNow - clockSettings1.lastAlarmTime;
		if (getUseSecond(id, widgetId))
		{
			// Gaps are recorded only when they lie strictly between 5 and 55 seconds, and only for
			// widgets with a second hand. A delta of 30000 pushes timeNow, while 4000 or 60000
			// does not.
			if (lastDelta > 5000L && lastDelta < 55000L)
			{
				clockSettings1.alarmTimes.push(timeNow);
			}
		}
		// The stamp moves forward whatever the delta was, so the next delta is measured from this
		// call.
		clockSettings1.lastAlarmTime = timeNow;
		clockSettings.put(widgetId, clockSettings1);
		return lastDelta;
	}

	/**
	 * The instance setters from here share one shape. They read the entry without a null check, so
	 * the widget must be cached; they do nothing when the value is unchanged; and otherwise they
	 * pass the map and the changed entry to ClockChangeNotifier.storeSettings.
	 */
	public final void setLocationChanged(Context context, int id, boolean locationChanged, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.locationChanged != locationChanged)
		{
			clockSettings1.locationChanged = locationChanged;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * Turning the alarm on schedules sunset alarms through AlarmScheduler. Turning it off, on
	 * devices whose manufacturer name contains "lg" or on Android versions below 6.0, writes -4000
	 * as the last alarm time in "_myAlarms" and clears the stored city. The sun notification is
	 * refreshed in both cases.
	 */
	public final void setSunsetAlarm(int id, boolean sunsetAlarm, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		// This setter updates the map directly instead of going through ClockChangeNotifier.
		if (clockSettings1.sunsetAlarm != sunsetAlarm)
		{
			clockSettings1.sunsetAlarm = sunsetAlarm;
			clockSettings.put(widgetId, clockSettings1);
		}
		if (sunsetAlarm)
		{
			AlarmScheduler.scheduleSunsetAlarms(id, widgetId);
		}
		else
		{
			if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("lg")
							|| Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				SharedPreferences.Editor editor = MyApplication.appContext.getSharedPreferences(
								MyApplication.appContext.getPackageName() + "_myAlarms",
								Context.MODE_PRIVATE).edit();
				editor.putString("Time_LastAlarm_" + widgetId, String.valueOf(-4000));
				editor.putString("City_LastAlarm_" + widgetId, "");
				editor.commit();
			}
		}
		WakeupService.showSunNotification();
	}

	/**
	 * The name is changed in memory and then the whole theme is rewritten under its own id;
	 * saveThemeSettings then drops the entry and reloads it from the file.
	 */
	public final void setThemeName(Context context, String themeName, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		clockSettings1.themeName = themeName;
		clockSettings.put(widgetId, clockSettings1);

		saveThemeSettings(context, widgetId, widgetId);
	}

	/**
	 * The comparison uses equals on the cached value, so the entry must hold a non-null timezone.
	 * A changed value is committed to preferences and a widget update is started; an equal value
	 * does nothing.
	 */
	public final void setTimezoneEntry(Context context, int id, String timezoneEntry, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (!clockSettings1.timezoneEntry.equals(timezoneEntry))
		{
			clockSettings1.timezoneEntry = timezoneEntry;
			clockSettings.put(widgetId, clockSettings1);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
							.edit();
			editor.putString(context.getString(timezoneEntryIds[id]) + widgetId, clockSettings1.timezoneEntry);
			editor.commit();
			startWidgetUpdate(id, widgetId);
		}
	}

	/**
	 * The tracking flag changes only when it differs from the cached one.
	 */
	public final void setTrackMe(Context context, int id, boolean trackMe, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.trackMe != trackMe)
		{
			clockSettings1.trackMe = trackMe;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The sunset tracking change is recorded through ClockChangeNotifier; no alarm is touched
	 * here.
	 */
	public final void setTrackSunset(Context context, int id, boolean trackSunset, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.trackSunset != trackSunset)
		{
			clockSettings1.trackSunset = trackSunset;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The twilight tracking flag follows the same shape as setTrackSunset.
	 */
	public final void setTrackTwilight(Context context, int id, boolean trackTwilight, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.trackTwilight != trackTwilight)
		{
			clockSettings1.trackTwilight = trackTwilight;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The alternative timezone flag is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setUseAlternativeTimezone(Context context, int id, boolean useAlternativeTimezone, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useAlternativeTimezone != useAlternativeTimezone)
		{
			clockSettings1.useAlternativeTimezone = useAlternativeTimezone;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The background flag is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setUseBg(Context context, int id, boolean useBg, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useBg != useBg)
		{
			clockSettings1.useBg = useBg;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The transparent background flag is recorded the same way.
	 */
	public final void setUseBgTransparent(Context context, int id, boolean useBgTransparent, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useBgTransparent != useBgTransparent)
		{
			clockSettings1.useBgTransparent = useBgTransparent;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The hour text flag is recorded the same way; the style number has its own setter,
	 * setHourTextType.
	 */
	public final void setUseHourText(Context context, int id, boolean useHourText, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useHourText != useHourText)
		{
			clockSettings1.useHourText = useHourText;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The ring flag is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setUseRing(Context context, int id, boolean useRing, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useRing != useRing)
		{
			clockSettings1.useRing = useRing;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * Besides recording the change, this setter schedules a repaint one second out through
	 * AlarmScheduler, whether the hand was turned on or off.
	 */
	public final void setUseSecond(Context context, int id, boolean useSecondHand, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useSecondHand != useSecondHand)
		{
			clockSettings1.useSecondHand = useSecondHand;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
			if (useSecondHand)
			{
				secondHandTurnedOn = true;
			}
			AlarmScheduler.scheduleRepaint(context, id, 1000L, widgetId);
		}
	}

	/**
	 * The sunset icon flag is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setUseSunsetIcon(Context context, int id, boolean sunsetIcon, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.sunsetIcon != sunsetIcon)
		{
			clockSettings1.sunsetIcon = sunsetIcon;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The thick hand flag is recorded the same way.
	 */
	public final void setUseThickHand(Context context, int id, boolean useThickHand, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.useThickHand != useThickHand)
		{
			clockSettings1.useThickHand = useThickHand;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The animated background flag is recorded the same way.
	 */
	public final void setAnimateBackground(Context context, int id, boolean animateBackground, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.animateBackground != animateBackground)
		{
			clockSettings1.animateBackground = animateBackground;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The background colour is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setBackColour(Context context, int id, int backColour, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.backColour != backColour)
		{
			clockSettings1.backColour = backColour;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The night background colour is recorded the same way.
	 */
	public final void setBgNightColour(Context context, int id, int bgNightColour, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.bgNightColour != bgNightColour)
		{
			clockSettings1.bgNightColour = bgNightColour;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * Only the map is changed. Unlike the other colour setters, this one does not go through
	 * ClockChangeNotifier, so in this class the value reaches preferences through
	 * saveClockSettings.
	 */
	public final void setChartBgColour(int chartBgColour, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.chartBgColour != chartBgColour)
		{
			clockSettings1.chartBgColour = chartBgColour;
			clockSettings.put(widgetId, clockSettings1);
		}
	}

	/**
	 * The value arrives as text, and Float.parseFloat throws NumberFormatException on a non-number
	 * before anything changes. The preference is written even when the value is equal to the
	 * cached one.
	 */
	public final void setCityLatitude(Context context, int id, String cityLatitude, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.cityLatitude != Float.parseFloat(cityLatitude))
		{
			clockSettings1.cityLatitude = Float.parseFloat(cityLatitude);
			clockSettings.put(widgetId, clockSettings1);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		editor.putString(context.getString(cityLatitudeIds[id]) + widgetId, Float.toString(clockSettings1.cityLatitude));
		editor.commit();
	}

	/**
	 * Longitude follows the same flow as setCityLatitude, with its own key.
	 */
	public final void setCityLongitude(Context context, int id, String cityLongitude, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.cityLongitude != Float.parseFloat(cityLongitude))
		{
			clockSettings1.cityLongitude = Float.parseFloat(cityLongitude);
			clockSettings.put(widgetId, clockSettings1);
		}
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		editor.putString(context.getString(cityLongitudeIds[id]) + widgetId, Float.toString(clockSettings1.cityLongitude));
		editor.commit();
	}

	/**
	 * There is no equality check here: the name is always written to preferences and a widget
	 * update is started.
	 */
	public final void setCustomTimeZoneName(Context context, int id, String customTimezoneName, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		clockSettings1.customTimezoneName = customTimezoneName;
		clockSettings.put(widgetId, clockSettings1);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
						.edit();
		editor.putString(context.getString(customTimezoneNameIds[id]) + widgetId, clockSettings1.customTimezoneName);
		editor.commit();
		startWidgetUpdate(id, widgetId);
	}

	/**
	 * The sunrise display flag is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setDisplaySunrise(Context context, int id, boolean displaySunrise, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.displaySunrise != displaySunrise)
		{
			clockSettings1.displaySunrise = displaySunrise;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * Levels under 10 are raised to 10, so 4 becomes 10 while 25 stays 25; the change check uses
	 * the raised value.
	 */
	public final void setHQModeLevel(Context context, int id, int hqModeLevel, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (hqModeLevel < 10)
		{
			hqModeLevel = 10;
		}
		if (clockSettings1.hqModeLevel != hqModeLevel)
		{
			clockSettings1.hqModeLevel = hqModeLevel;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The day colour of the hands is recorded through ClockChangeNotifier when it changes.
	 */
	public final void setHandColour(Context context, int id, int handColour, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.handColour != handColour)
		{
			clockSettings1.handColour = handColour;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * The night colour of the hands is recorded the same way.
	 */
	public final void setHandNightColour(Context context, int id, int handNightColour, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		if (clockSettings1.handNightColour != handNightColour)
		{
			clockSettings1.handNightColour = handNightColour;
			ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
		}
	}

	/**
	 * A negative type is stored as 0, so -1 becomes 0. The value is passed to ClockChangeNotifier
	 * even when it is unchanged.
	 */
	public final void setHourHandsType(Context context, int id, int hourHandsType, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		final int newType = hourHandsType < 0 ? 0 : hourHandsType;
		clockSettings1.hourHandsType = newType;
		ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
	}

	/**
	 * Hour mark types follow the same clamping: negative values become 0 and the value is always
	 * passed on.
	 */
	public final void setHourMarksType(Context context, int id, int hourMarksType, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		final int newType = hourMarksType < 0 ? 0 : hourMarksType;
		clockSettings1.hourMarksType = newType;
		ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
	}

	/**
	 * Hour text types follow the same clamping and are always passed on.
	 */
	public final void setHourTextType(Context context, int id, int hourTextType, int widgetId)
	{
		final Stack<String> indexWarnings = new Stack<String>();
		final int hqModeDefault = hqModeDefaults[1];
		final ClockSettings clockSettings1 = clockSettings.get(widgetId);

		final int newType = hourTextType < 0 ? 0 : hourTextType;
		clockSettings1.hourTextType = newType;
		ClockChangeNotifier.storeSettings(widgetId, clockSettings, clockSettings1, id, widgetId);
	}

	public static boolean isScreenOff()
	{
		// Each call records the current screen state as a Crashlytics custom key, using the
		// inverse of screenOff.
		FirebaseCrashlytics.getInstance().setCustomKey("Screen on", !screenOff);
		return screenOff;
	}

	public static int getWidgetGridSize()
	{
		// The spare preference file is read on every call: the result is 2 when it holds true and
		// 8 otherwise.
		return WidgetPrefs.readEigenValue() ? 2 : 8;
	}

	public static void startWidgetUpdate(int id, int widgetId)
	{
		// A new task is created on every call because an AsyncTask instance can run only once. The
		// id and widget id are passed as strings.
		WidgetUpdateTask task = new WidgetUpdateTask();
		task.execute(String.valueOf(id), String.valueOf(widgetId), "");
	}

	public static Bitmap loadSunsetIcon(Resources resources)
	{
		Bitmap sunsetIcon = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills options with the image size and makes no bitmap.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, R.drawable.sunset_icon_filled_png,
				options);
		// With inSampleSize 4, the decoder keeps one pixel in four along each side, so the bitmap
		// holds about a sixteenth of the pixels of a full decode.
		options.inSampleSize = 4;
		options.inJustDecodeBounds = false;
		sunsetIcon = BitmapFactory.decodeResource(resources,
				R.drawable.sunset_icon_filled_png, options);
		return sunsetIcon;
	}

	/**
	 * A factory theme only gets an OK notice. For any other theme, confirming deletes it, reads
	 * the ids again from the map or from the user file, and rebuilds the list in descending order:
	 * ids -101, -102 and -103 are listed with -101 first.
	 */
	public static void showDeleteThemeDialog(final Context context,
		final boolean loadedThemes,
		final ListView themeList,
		final int themeId)
	{
		AlertDialog.Builder adb;
		if (WidgetPrefs.isFactoryTheme(themeId))
		{
			adb = new AlertDialog.Builder(context)
							.setMessage(
											context.getResources().getString(R.string.cant_delete_factory_theme))
							.setPositiveButton(context.getResources().getString(R.string.ok), null);
		}
		else
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public final void onClick(DialogInterface di, int which)
				{
					// The negative button shares this listener and falls through the switch
					// without doing anything.
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
							WidgetPrefs.deleteTheme(themeId);
							Integer[] idsArray = null;
							if (loadedThemes)
							{
								idsArray = WidgetPrefs.getLoadedThemeIds().toArray(new Integer[0]);
							}
							else
							{
								idsArray = WidgetPrefs.getSavedThemeIds().toArray(new Integer[0]);
							}
							// Sorting gives -103, -102, -101, and the reverse then puts the
							// highest id first; Arrays.asList is backed by the array, so reversing
							// the list reverses the array.
							Arrays.sort(idsArray);
							Collections.reverse(Arrays.asList(idsArray));
							final ClockThemeAdapter<Integer> idsAdapter = new ClockThemeAdapter<Integer>(
								context, idsArray);
							themeList.setAdapter(idsAdapter);
							break;
					}
				}
			};
			String whatToAsk = context.getResources().getString(R.string.are_you_sure_6) + " " + WidgetPrefs.getThemeName(themeId) + "?";
			adb = new AlertDialog.Builder(context)
							.setMessage(whatToAsk)
							.setPositiveButton(
									context.getResources().getString(R.string.yes_sure), listener)
							.setNegativeButton(
									context.getResources().getString(R.string.not_sure), listener);
		}

		adb.show();
	}

	public static boolean themeNameExists(String name)
	{
		// The names of the loaded themes are compared in a linear scan using exact, case-sensitive
		// equals.
		for (final Integer key : getLoadedThemeIds())
		{
			if (getThemeName(key).equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/** Ids of the loaded themes, which are never positive. */
	public static final Set<Integer> getLoadedThemeIds()
	{
		// The method works on a shallow copy of the map, so removing positive keys through the
		// iterator leaves clockSettings itself untouched.
		Set<Integer> allClocks = ((HashMap<Integer, WidgetPrefs.ClockSettings>) clockSettings.clone()).keySet();
		Iterator<Integer> iter = allClocks.iterator();
		while (iter.hasNext())
		{
			Integer clockId = iter.next();
			if (clockId > 0)
			{
				iter.remove();
			}
		}
		return allClocks;
	}

	/**
	 * Keyed by widget id; a second call with the same widget id replaces the earlier id.
	 */
	public static void addTravelLocation(int widgetId, int id)
	{
		if (travelLocations == null)
		{
			travelLocations = new HashMap<Integer, Integer>();
		}
		travelLocations.put(widgetId, id);
	}

	/**
	 * Renaming takes two steps: a text field for the new name, then either a notice when
	 * themeNameExists finds the name or a yes or no confirmation. On yes, the theme is loaded,
	 * renamed through setThemeName, which already saves it, saved once more, and the list adapter
	 * is told to redraw.
	 */
	public static void showRenameThemeDialog(final Context context, final ClockThemeAdapter<Integer> idsAdapter, final int themeId)
	{
		if (WidgetPrefs.isFactoryTheme(themeId))
		{
			new AlertDialog.Builder(context)
							.setMessage(
											context.getResources().getString(
													R.string.cant_rename_factory_theme))
							.setPositiveButton(context.getResources().getString(R.string.ok), null).show();
		}
		else
		{
			final AlertDialog.Builder saveDialog = new AlertDialog.Builder(
													context);
			saveDialog.setTitle(context.getResources().getString(R.string.theme_context_rename));
			final EditText input = new EditText(context);
			// The field accepts plain text and capitalises the first letter of each sentence.
			input.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			saveDialog.setView(input);

			saveDialog.setPositiveButton(context.getResources().getString(R.string.save_theme_ok),
					new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dialog, int which)
						{
							// The name is read when OK is pressed, so the checks below see the
							// final text.
							final String newName = input.getText().toString();
							final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
							{
								@Override
								public final void onClick(DialogInterface di, int which)
								{
									switch (which)
									{
										case DialogInterface.BUTTON_POSITIVE:
											loadTheme(MyApplication.appContext, themeId);
											// setThemeName is an instance method, so a new
											// WidgetPrefs is made just to call it.
											new WidgetPrefs().setThemeName(MyApplication.appContext, newName, themeId);
											WidgetPrefs.saveThemeSettings(MyApplication.appContext, themeId, themeId);
											idsAdapter.notifyDataSetChanged();
											Toast.makeText(
															MyApplication.appContext,
															MyApplication.appContext.getResources().getString(R.string.toast_renamed_theme)
																			+ newName,
															Toast.LENGTH_SHORT).show();
											break;
									}
								}
							};

							String whatToAsk = context.getResources().getString(R.string.are_you_sure_5) + " " + newName + "?";
							AlertDialog.Builder adb;
							if (themeNameExists(newName))
							{
								adb = new AlertDialog.Builder(context)
												.setMessage(
																context.getResources().getString(R.string.theme_already_exists))
												.setPositiveButton(context.getResources().getString(R.string.ok), null);
							}
							else
							{
								adb = new AlertDialog.Builder(context)
												.setMessage(whatToAsk)
												.setPositiveButton(context.getResources().getString(R.string.yes_sure),
														listener)
												.setNegativeButton(context.getResources().getString(R.string.not_sure),
														listener);
							}
							adb.show();
						}
					});

			saveDialog.setNegativeButton(context.getResources().getString(R.string.save_theme_cancel),
				new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				});

			saveDialog.show();
		}
	}

	public static final int getFactoryValue(final int valueIndex)
	{
		// The index must be 0, 1 or 2, since factoryValues has three entries.
		return factoryValues[valueIndex];
	}

	/**
	 * One weather request runs per task. doInBackground logs to analytics, fetches JSON with an
	 * HTTP GET and parses it, and returns null when the network step fails. onPostExecute, on the
	 * main thread, clears the pending request, stamps the update time and stores the temperature
	 * and icon.
	 */
	public static final class WeatherFetchTask extends AsyncTask<String, Integer, WeatherResponse>
	{
		/**
		 * doInBackground fills these fields from the passed strings, and onPostExecute reads them
		 * to find the widget.
		 */
		public int id;
		public int widgetId;

		@Override
		public final WeatherResponse doInBackground(String... passedVars)
		{
			// The analytics calls are wrapped so that a failure there does not stop the fetch.
			try
			{
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.appContext);
				mFirebaseAnalytics.b();
				Bundle bundle = new Bundle();
				String updateId = "Poziv na weatherupdate";
				bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, updateId);
				bundle.putString(FirebaseAnalytics.Param.ITEM_ID, updateId);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
				FirebaseCrashlytics.getInstance().log(updateId);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// The arguments arrive in the order requestWeatherUpdate passes them: the query, then
			// the id, then the widget id.
			id = Integer.valueOf(passedVars[1]);
			widgetId = Integer.valueOf(passedVars[2]);

			WeatherResponse weatherResponse = new WeatherResponse();
			StringBuffer mBuffer;
			String result;
			InputStream is = null;
			HttpURLConnection urlConnection = null;
			// The base address can be replaced through the weather.base.url system property;
			// otherwise the built-in address is used.
			String baseUrlLocal = System.getProperty("weather.base.url", "https://api.openweathermap.org/data/2.5/weather?");
			String address = passedVars[0];
			try
			{
				// Decodes the service key from the encoded characters
				final byte[] k = "KEY_PHRASE_PLACEHOLDER".getBytes();
				final String hubbabubba = "\u015f\u010e\u0107\u016c\u011f\u0153\u010f\u0156\u014b\u013b\u0146\u0156\u013c\u015c\u016a\u014e\u015f\u0116\u0152\u0149\u0159\u0151\u015e\u0152\u0103\u015d\u0112\u0152\u0107\u015e\u0106\u015e";
				String v = "";
				int j = 0;
				while (j < 32)
				{
					for (int i = 0; i < k.length; i++)
					{
						v = v + (char) (hubbabubba.charAt(j) ^ k[i] + 252);
						if (++j == 32)
						{
							break;
						}
					}
				}
				URL url = new URL(baseUrlLocal + address + "&APPID=" + v);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);

				urlConnection.connect();
				mBuffer = new StringBuffer();
				is = urlConnection.getInputStream();
				BufferedReader rd = new BufferedReader(new InputStreamReader(is));
				String line = null;
				// readLine strips line ends, and each line is put back with CRLF; the JSON parser
				// ignores that whitespace.
				while ((line = rd.readLine()) != null)
				{
					mBuffer.append(line + "\r\n");
				}
				is.close();
				urlConnection.disconnect();
				result = mBuffer.toString();
			}
			catch (final Throwable t)
			{
				result = null;
				t.printStackTrace();
			}
			finally
			{
				// The stream and the connection may already be closed by the try block; errors
				// from closing them a second time are swallowed.
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (final Throwable t)
					{
					}
				}
				if (null != urlConnection)
				{
					try
					{
						urlConnection.disconnect();
					}
					catch (final Throwable t)
					{
					}
				}
			}
			// A parse failure returns the blank WeatherResponse made earlier, not null.
			// onPostExecute therefore does not treat it as a failed fetch, and stores nothing
			// unless its location field is set.
			if (result != null)
			{
				try
				{
					weatherResponse = WeatherJsonParser.parse(result);
				}
				catch (final JSONException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				weatherResponse = null;
			}
			return weatherResponse;
		}

		@Override
		public final void onPostExecute(WeatherResponse result)
		{
			super.onPostExecute(result);
			// The pending mark is cleared first, so a new request for this widget can start even
			// when the result below is not stored.
			HashMap<Integer, Integer> pendingRequests = WidgetPrefs.pendingWeatherRequests;
			if (pendingRequests != null)
			{
				Integer pendingId = pendingRequests.get(widgetId);
				if (pendingId != null)
				{
					WidgetPrefs.pendingWeatherRequests.remove(widgetId);
				}
			}
			// The update time is stamped for failed fetches too, so getTimeSinceLastWeatherUpdate
			// measures from this attempt.
			final long uptimeMillis = SystemClock.uptimeMillis();
			WidgetPrefs.setLastWeatherUpdateTime(uptimeMillis, widgetId);
			if (result == null)
			{
				// A failed fetch stores -100.0 as the temperature and "wx" as the icon, both in
				// memory and in preferences.
				WidgetPrefs.saveWeatherTemperature(MyApplication.appContext, -100.0F, id, widgetId);
				WidgetPrefs.saveWeatherIcon(MyApplication.appContext, "wx", id, widgetId);
				FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.appContext);
				try
				{
					Bundle params = new Bundle();
					params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "On weather update failed");
					params.putString(FirebaseAnalytics.Param.GROUP_ID, "Weather update failed");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, params);
					FirebaseCrashlytics.getInstance().log("Weather update failed");
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			else if (result.location != null)
			{
				// Kelvin to Celsius
				float newTemperature = Math.round(result.conditions.temperature - 273.15D);
				// The value was rounded to a whole degree before saving, so 293.4 gives 20.25 and
				// then 20.0.
				WidgetPrefs.saveWeatherTemperature(MyApplication.appContext, newTemperature, id, widgetId);
				WeatherResponse.WeatherDescription description = result.description;
				if (description != null)
				{
					String iconAlias = description.icon;
					// An icon is saved only when the response carries one; otherwise the previous
					// icon stays.
					if (iconAlias != null)
					{
						WidgetPrefs.saveWeatherIcon(MyApplication.appContext, iconAlias, id, widgetId);
					}
				}
				// A FetchRunnable holding this task is posted to the main thread 1200 ms later.
				// This happens only for a response with a location, not after a failure.
				new Handler(Looper.getMainLooper()).postDelayed(new FetchRunnable(this), 1200L);
			}
		}
	}

	/**
	 * Mutable record for one widget or one theme: one instance per map key, changed in place by
	 * the setters and read by the getters. The constructor copies the current default* fields, so
	 * a new instance depends on which theme was loaded last.
	 */
	public static final class ClockSettings
	{
		/** Repaint interval in milliseconds */
		public long intervalMillis;
		public long lastRepaintTime;
		/**
		 * The timestamp of the previous setLastAlarmTime call, 0 until the first one.
		 */
		public long lastAlarmTime;
		public boolean useSecondHand;
		public boolean useBg;
		public boolean useBgTransparent;
		/**
		 * Old flags: when true, they override hourMarksType on load and when cloning, and they are
		 * saved as false.
		 */
		public boolean useHourMarks;
		public boolean useHourLines;
		public boolean useHourWedges;
		/**
		 * Takes 1, 2 or 3 from the old flags; setHourMarksType stores 0 or more.
		 */
		public int hourMarksType;
		public boolean useHourText;
		public boolean useRing;
		/**
		 * Old hand flags: pointy sets hourHandsType to 1 and arrow sets it to 2, on load and when
		 * cloning.
		 */
		public boolean usePointyHand;
		public boolean useArrowHand;
		public int hourHandsType;
		public boolean useThickHand;
		public boolean animateBackground;
		public boolean trackSunset;
		public boolean sunsetAlarm;
		public boolean trackTwilight;
		public boolean sunsetIcon;
		public boolean displaySunrise;
		/**
		 * Packed colour ints, persisted as decimal strings.
		 */
		public int handColour;
		public int handNightColour;
		public int bgNightColour;
		public int twilightColour;
		public int backColour;
		public int secondHandColour;
		public int hourTextType;
		/**
		 * Read from preferences by readHQSettings; setHQModeLevel keeps it at 10 or more.
		 */
		public int hqModeLevel;
		public int chartBgColour;
		public boolean useAlternativeTimezone;
		/**
		 * A timezone id string, compared with equals by setTimezoneEntry.
		 */
		public String timezoneEntry;
		public String customTimezoneName;
		/**
		 * Coordinates as floats; requestWeatherUpdate turns them into the lat and lon of the
		 * weather query.
		 */
		public float cityLongitude;
		public float cityLatitude;
		public boolean trackMe;
		/**
		 * Kept in memory; saveClockSettings does not write it.
		 */
		public boolean locationChanged;
		public boolean displayWeather;
		/**
		 * A whole-degree value from a fetch, -100.0 after a failure, DEFAULT_TEMPERATURE before
		 * any.
		 */
		public float weatherTemperature;
		/**
		 * UNSET_SEED until getWeatherSeed picks a value from 0 to 59.
		 */
		public int weatherSeed;
		public String weatherIcon;
		/** Uptime of the last weather update */
		public long lastWeatherUpdateTime;
		/**
		 * setLastAlarmTime pushes a time here for each gap of 5 to 55 seconds on widgets with a
		 * second hand.
		 */
		public Stack<Long> alarmTimes;
		public String themeName;

		/**
		 * intervalMillis, lastAlarmTime, lastRepaintTime and lastWeatherUpdateTime are left at 0
		 * here; loadClockSettings then sets the interval to 1000.
		 */
		public ClockSettings()
		{// Defaults
			useSecondHand = false;
			useBg = defaultUseBg;
			useBgTransparent = defaultUseBgTransparent;
			useAlternativeTimezone = false;
			timezoneEntry = DEFAULT_TIMEZONE;
			// A new entry starts from DEFAULT_CUSTOM_TIMEZONE_NAME, but loadClockSettings replaces
			// it with the stored name or the resource default.
			customTimezoneName = DEFAULT_CUSTOM_TIMEZONE_NAME;
			trackMe = false;
			locationChanged = false;
			displayWeather = false;
			weatherTemperature = DEFAULT_TEMPERATURE;
			weatherIcon = DEFAULT_WEATHER_ICON;
			weatherSeed = UNSET_SEED;
			themeName = DEFAULT_THEME_NAME;
			cityLatitude = 0;
			cityLongitude = 0;

			useRing = defaultUseRing;
			useHourMarks = defaultUseHourMarks;
			useHourLines = defaultUseHourLines;
			useHourWedges = defaultUseHourWedges;
			hourMarksType = defaultHourMarksType;
			useHourText = defaultUseHourText;
			animateBackground = defaultAnimateBackground;
			useThickHand = defaultUseThickHand;
			usePointyHand = defaultUsePointyHand;
			useArrowHand = defaultUseArrowHand;
			hourHandsType = defaultHourHandsType;
			trackSunset = defaultTrackSunset;
			sunsetAlarm = false;
			trackTwilight = defaultTrackTwilight;
			sunsetIcon = defaultSunsetIcon;
			displaySunrise = defaultDisplaySunrise;
			handColour = defaultHandColour;
			handNightColour = defaultHandNightColour;
			bgNightColour = defaultBgNightColour;
			twilightColour = defaultTwilightColour;
			backColour = defaultBackColour;
			secondHandColour = defaultSecondHandColour;
			hourTextType = defaultHourTextType;
			chartBgColour = defaultChartBgColour;
			alarmTimes = new Stack<Long>();
			// The HQ level starts at the recent-device default, the same fallback readHQSettings
			// uses.
			hqModeLevel = hqModeDefaults[1];
		}
	}
}
