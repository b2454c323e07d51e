package vm.worldclockanalogwidget;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import app.solar.SunCalc;

import app.widget.WidgetIntents;

import vm.worldclockanalogwidget.light.R;

/**
 * Sunset alarm screen for one clock. Shows the minutes left until sunset and until dark. When
 * started with sound_and_vibrate set, it also plays the notification sound and vibrates once.
 */
public class SunsetAlarm extends Activity {
	public int widgetId;
	public int widgetSize;
	/**
	 * Static, so a second launch while the first screen is still up does not ring again. The OK,
	 * stop, back and timeout paths all clear it.
	 */
	public static boolean alarmRinging;
	public int minToSunset;
	public int minToDark;
	/** Holds the timed close, which goes when the screen does. */
	public final Handler closeHandler = new Handler();


	@Override
    public void onCreate(Bundle savedInstanceState) {
	 super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (widgetId == 0) return;
		widgetSize = getIntent().getIntExtra("IntentExtra_WidgetSize", 0);
		minToSunset =  getIntent().getIntExtra("min_to_sunset", 0);
		minToDark =  getIntent().getIntExtra("min_to_dark", 0);
		boolean ringAndVibrate = getIntent().getBooleanExtra("sound_and_vibrate", false);
        ActionBar actionBar = getActionBar();		
		
		actionBar.setTitle(getString(R.string.title_activity_sunset_alarm));
		actionBar.setLogo(R.drawable.icon_a3_3d_a_s);		
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	
		setContentView(R.layout.sunset_alarm);		
		
		TextView titleView =  (TextView) findViewById(R.id.sunsetalarm_title); //setovanje tacnog vremena u text
		TextView textView =  (TextView) findViewById(R.id.sunsetalarm_text);
		Button ok = (Button) findViewById(R.id.sunsetalarm_ok);
		Button stop = (Button) findViewById(R.id.sunsetalarm_stop);
		Button chart = (Button) findViewById(R.id.sunsetalarm_chart);

		// deviceTime keeps the device's zone and clockTime uses the clock's zone. Both are needed
		// below to move the sunset time from clock time into device time.
		DateTime deviceTime = new DateTime();
		DateTime clockTime;
		try {
			clockTime = deviceTime.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(widgetSize, widgetId)));
		} catch (Exception e) {
			clockTime = deviceTime.withZone(DateTimeZone.forID("Europe/London")); // fall back to a fixed zone if the stored one is invalid
		}

		float clLatitude = WidgetPrefs.getCityLatitude(widgetSize, widgetId);
		float clLongitude = WidgetPrefs.getCityLongitude(widgetSize, widgetId);
		int dayOfYear = clockTime.getDayOfYear();

		// A zenith of 90.83333 degrees is the usual sunset definition: 90 degrees plus refraction
		// and the sun's radius. The offsets below turn milliseconds into hours, so 7,200,000 ms
		// gives 2.0.
		double sunCalcZenith = 90.83333;
		// offset of the clock's time zone, in hours
		double clockTimeZoneOffset = clockTime.getZone().getOffset(new DateTime().getMillis()) / 1000.0 / 60.0 / 60.0;
		// offset of the device's time zone, in hours
		double localTimeZoneOffset = deviceTime.getZone().getOffset(new DateTime().getMillis()) / 1000.0 / 60.0 / 60.0;
//-----------------------------------------------------------------------------------
//-----------------Sunset and custom time zone offset from current time offset-------
//-----------------------------------------------------------------------------------
		SunCalc.computeMinutes(clLatitude, clLongitude, clockTimeZoneOffset, dayOfYear, sunCalcZenith);
		// SunCalc keeps its results after each call, so the sunset values must be read before the
		// dusk call replaces them. The minute part comes from minutes % 60. Example: sunset at
		// 18:30 with clock offset +2 and device offset +1 gives 18.5 − 2 + 1 = 17.5, before the
		// day gap and the deviceTime.getMinuteOfDay() / 60.0 term are applied.
		double sunsetHours = SunCalc.getHours();
		// The calendar days from the device's date to the clock's are turned into hours, so one
		// day ahead adds 24.
		double dayDifferenceHours = Days.daysBetween(deviceTime.toLocalDate(), clockTime.toLocalDate()).getDays() * 24.0;
		// hours from now until sunset
		double hoursToSunset = ((int) SunCalc.minutes % 60) / 60.0 + sunsetHours - clockTimeZoneOffset + localTimeZoneOffset + dayDifferenceHours - deviceTime.getMinuteOfDay() / 60.0;
		// The sunset hour and minute shown are taken straight from SunCalc for the clock's offset,
		// without the device-time shift.
		int shownSunsetHour = SunCalc.getHours();
		int shownSunsetMinute = ((int) SunCalc.minutes % 60);

//-----------------------------------------------------------------------------------
//-----------------Dusk and custom time zone offset from current time offset----------
//-----------------------------------------------------------------------------------
		double sunCalcZenith1 = 96;
		// Same steps with a 96-degree zenith, which is civil dusk.
		SunCalc.computeMinutes(clLatitude, clLongitude, clockTimeZoneOffset, dayOfYear, sunCalcZenith1);
		double duskHours = SunCalc.getHours();
		// hours from now until dark
		double hoursToDark = ((int) SunCalc.minutes % 60) / 60.0 + duskHours - clockTimeZoneOffset + localTimeZoneOffset + dayDifferenceHours - deviceTime.getMinuteOfDay() / 60.0;
		int shownDuskHour = SunCalc.getHours();
		int shownDuskMinute = ((int) SunCalc.minutes % 60);

		// A ringing alarm shows the minute counts passed in the extras. Otherwise they are
		// computed here, so 1.25 hours becomes 75 minutes.
		if (!ringAndVibrate) {
			minToSunset = (int) Math.round(hoursToSunset * 60.0); // hours to minutes
			minToDark = (int) Math.round(hoursToDark * 60.0);
		}

	titleView.setText(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId)+" ("+getString(R.string.sunset_chart_time_template, clockTime.getHourOfDay(), clockTime.getMinuteOfHour())+"): \n");
	textView.setText(MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, minToSunset) + " "
                    +getString(R.string.sunset_notification_1, shownSunsetHour, shownSunsetMinute)+"\n"
                    +MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, minToDark) + " "
					+getString(R.string.sunset_notification_2, shownDuskHour, shownDuskMinute));

	 if (ringAndVibrate) {
		 if (!alarmRinging) {
			 Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			 Ringtone ringtone = RingtoneManager.getRingtone(SunsetAlarm.this, soundUri);
			 if (ringtone != null) {
				 ringtone.play();
			 }
			 final AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			 Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			 if (vibrator != null && audioManager != null) {
				 // Vibration is skipped in silent mode, while the sound above is played regardless
				 // of ringer mode.
				 if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					 // The times are in milliseconds and start with a 300 ms delay before the
					 // first pulse. −1 plays the pattern once with no repeat.
					 long vibrationPattern[] = {300, 300, 150, 300, 150, 300};
					 vibrator.vibrate(vibrationPattern, -1);
				 }
			 }
			 alarmRinging = true;
		 }
	 }
	 ok.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 alarmRinging = false;
			 finish();
		 }
	 });

	stop.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Loads this widget's settings, turns its sunset alarm off and saves them back before
            // the screen closes.
            WidgetPrefs.loadClockSettings(MyApplication.appContext, widgetSize, widgetId);
            WidgetPrefs widgetPref = new WidgetPrefs();
            widgetPref.setSunsetAlarm(widgetSize, false, widgetId);
            WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);
            alarmRinging = false;
            finish();
        }
    });

	chart.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chart opens only in the full version or when readEigenValue returns true.
			// Otherwise a toast is shown.
			if (WidgetPrefs.fullVersion ||
					WidgetPrefs.readEigenValue()) {

				Intent sunsetChartControl = new Intent(MyApplication.appContext, SunChart.class);
				// Passes the widget id and size extras that SunChart reads in onCreate.
				sunsetChartControl.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				Uri uri = Uri.parse("vm://widget/id/");
				WidgetIntents.attachWidgetUri(widgetId, uri, sunsetChartControl);
				sunsetChartControl.putExtra("IntentExtra_WidgetSize", widgetSize);
				startActivity(sunsetChartControl);
				} else {
				Toast toast = Toast.makeText(SunsetAlarm.this, R.string.buy_information,
						Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	});

	// 50 × 1000 = 50,000 ms, so the screen closes itself 50 seconds after creation.
	long closeDelayMillis = (50 * 1000);
	// close the alarm screen automatically after the delay
	closeHandler.postAtTime(new Runnable() {
		@Override
		public void run() {
			alarmRinging = false;
			SunsetAlarm.this.finish();
		}
	}, widgetId, SystemClock.uptimeMillis() + closeDelayMillis);

	}

	@Override
	public void onDestroy() {
		closeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		alarmRinging = false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The image is chosen on each focus change, using the minToDark value set in onCreate.
		ImageView imageView = (ImageView) findViewById (R.id.sunsetalarm_image);
		// Without a widget id onCreate set no layout, so there is no image to choose.
		if (imageView == null) return;

		Drawable sunsetPlaceholder;

		// With no minutes left until dark, the sunset image is shown; otherwise the night or dusk
		// image. Below API 21 the Resources call is used, since Context.getDrawable(int) only
		// exists from API 21.
		if (minToDark <=0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (WidgetPrefs.isSunsetSymbolsSet()) {
					sunsetPlaceholder = getResources().getDrawable(R.drawable.sunset_icon_png);
				}
				else {
					sunsetPlaceholder = getResources().getDrawable(R.drawable.sunset_hi);
				}
			}
			else if (!WidgetPrefs.isSunsetSymbolsSet()) {
				sunsetPlaceholder = getDrawable(R.drawable.sunset_hi);
			}
			else {
				sunsetPlaceholder = getDrawable(R.drawable.sunset_icon_png);
			}
		}
		else {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (WidgetPrefs.isSunsetSymbolsSet()) {
					sunsetPlaceholder = getResources().getDrawable(R.drawable.dusk_icon_png);
				}
				else {
					sunsetPlaceholder = getResources().getDrawable(R.drawable.night_hi);
				}
			}
			else if (!WidgetPrefs.isSunsetSymbolsSet()) {
				sunsetPlaceholder = getDrawable(R.drawable.night_hi);
			}
			else {
				sunsetPlaceholder = getDrawable(R.drawable.dusk_icon_png);
			}
		}
		imageView.setImageDrawable(sunsetPlaceholder);

	}
}
