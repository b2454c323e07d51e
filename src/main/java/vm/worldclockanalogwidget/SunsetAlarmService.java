/*
 * Runs the sunset alarm for one widget each time the service is started with a SUNSET.ALARM
 * action. onStartCommand wakes the device and works out the widget city's sunset and dusk times.
 * It then calls scheduleAlarm when the current time in that city is near one of the alarm targets.
 * scheduleAlarm either starts the alarm activity directly (below Android 10) or posts a
 * high-priority notification that opens it. On LG devices and Android below 6, the static alarms
 * map and a private preferences file stop the same alarm from firing twice.
 */
package vm.worldclockanalogwidget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import app.solar.SunCalc;

import app.storage.PrefsWriter;

import app.widget.WakeLockHolder;

import prefs.PreferenceUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import androidx.core.app.NotificationCompat;

import vm.worldclockanalogwidget.light.R;

//====================================================================================================================================================================================
/**
 * Servis koji pali alarm pred zalazak sunca i kad padne mrak.
 */
public final class SunsetAlarmService extends Service {

    // ---------------------------------------------------------------------------------------------
    /** Poslednji alarm po widget-u (za LG i Android stariji od 6). */
    public static HashMap<Integer, AlarmState> alarms = new HashMap<>();
    /**
     * Last alarm raised for one widget: minutes before sunset as passed to scheduleAlarm, plus the
     * city name it was raised for.
     */
    public static final class AlarmState {
        public int lastAlarmMinutes;
        public String lastAlarmCity;
    }

    // ---------------------------------------------------------------------------------------------
    @SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
    public final void scheduleAlarm(int widgetSize, int widgetId, int minToSunset, int minToDark) {

        // --------- lg poseban slucaj
        if (Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("lg") //
            || Build.VERSION.SDK_INT < Build.VERSION_CODES.M /*android 5*/) {

            // prvo proveri u preferences-e da li je isti alarm vec bio ... I ako jeste ne raditi nista
            SharedPreferences prefs = MyApplication.appContext.getSharedPreferences(MyApplication.appContext.getPackageName() + "_myAlarms", MODE_PRIVATE);
            // One editor is shared by both branches below, and each branch commits it after
            // writing the minutes and city keys.
            SharedPreferences.Editor editor = prefs.edit();
            // The static map is filled lazily, so the stored state is read from preferences only
            // on the first call per widget in this process.
            AlarmState alarmState = alarms.get(widgetId);
            if (alarmState == null) {
                alarmState = new AlarmState();
                // -4000 is the default when nothing is stored, and the checks below treat it as no
                // earlier alarm.
                alarmState.lastAlarmMinutes = (int) PreferenceUtils.readNumber(-400 * 10, prefs, PrefsWriter.concatWithInt("Time_LastAlarm_", widgetId));
                alarmState.lastAlarmCity = prefs.getString("City_LastAlarm_" + widgetId, "");
                alarms.put(widgetId, alarmState);
            }
            // With no earlier alarm on record, the current one is remembered both in the map and
            // in preferences before it fires.
            if (alarmState.lastAlarmMinutes == -400 * 10) {
                alarmState = new AlarmState();
                alarmState.lastAlarmMinutes = minToSunset;
                alarmState.lastAlarmCity = WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId);
                alarms.put(widgetId, alarmState);
                // The minutes go to PrefsWriter.putIntAsString under Time_LastAlarm_ plus the id.
                // The key for the city is formed by appending City_LastAlarm_ and the id to its
                // result.
                editor.putString(PrefsWriter.putIntAsString(alarmState.lastAlarmMinutes, editor, "Time_LastAlarm_" + widgetId)
                                     .append("City_LastAlarm_").append(widgetId).toString(), alarmState.lastAlarmCity);
                editor.commit();
            }
            else if (alarmState.lastAlarmMinutes != minToSunset || !alarmState.lastAlarmCity.equals(WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId))) {
                alarmState = new AlarmState();
                alarmState.lastAlarmMinutes = minToSunset;
                alarmState.lastAlarmCity = WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId);
                alarms.put(widgetId, alarmState);
                editor.putString(PrefsWriter.putIntAsString(alarmState.lastAlarmMinutes, editor, "Time_LastAlarm_" + widgetId)
                                     .append("City_LastAlarm_").append(widgetId).toString(), alarmState.lastAlarmCity);
                editor.commit();
            }
            else {
                // Repeat of the last alarm: returning here skips both the activity and the
                // notification.
                return;
            }
        }

        // -----------
        final Intent alarmIntent = new Intent(MyApplication.appContext, SunsetAlarm.class);
        boolean sdv = WidgetPrefs.fullVersion;
        alarmIntent.putExtra("IntentExtra_WidgetSize", widgetSize);
        alarmIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // The data URI carries the widget id, so intents for different widgets are not equal under
        // Intent.filterEquals. This keeps their PendingIntents apart even though they share
        // request code 0.
        alarmIntent.setData(Uri.withAppendedPath(Uri.parse("vm://widget/id/"), String.valueOf(widgetId)));
        alarmIntent.putExtra("min_to_sunset", minToSunset);
        alarmIntent.putExtra("min_to_dark", minToDark);
        // Needed because startActivity is called from a service context, not from an activity.
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Below Android 10 the alarm activity starts straight away and handles sound and vibration
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            alarmIntent.putExtra("sound_and_vibrate", true);
            MyApplication.appContext.startActivity(alarmIntent);
        }

        // From Android 10 on, a notification is shown instead, and the activity it opens is told
        // not to sound or vibrate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            alarmIntent.putExtra("sound_and_vibrate", false);
            // abs is taken because the dusk alarm passes a negative value. For example, 90 gives 1
            // h 30 min, and -30 gives 0 h 30 min.
            final int hours = Math.abs(minToSunset) / 60;
            final int minutes = Math.abs(minToSunset) % 60;

            String minTo;
            if (hours > 0) minTo = MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, hours, minutes);
            else minTo = MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, minutes);
            // The minutes text gets the before-sunset phrase appended. The two checks after it
            // replace the whole text at sunset and at dark, and the dark check runs last, so it
            // wins.
            minTo = String.format("%s %s", minTo, MyApplication.appContext.getResources().getString(R.string.sunset_notification_1_));
            if (minToSunset == 0) minTo = MyApplication.appContext.getResources().getString(R.string.sunset_notification_1__);
            if (minToDark == 0) minTo = MyApplication.appContext.getResources().getString(R.string.sunset_notification_2__);
            // The city name is put in front, giving the form "City: text".
            minTo = String.format("%s: %s", WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId), minTo);

            // notifikacija umesto activity-ja
            android.app.NotificationChannel channel;
            final String CHANNEL_ID = "alarm";
            NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every call under the same id. Recreating an existing
            // channel only updates its name and description.
            channel = new android.app.NotificationChannel(CHANNEL_ID, "Alarm Notifications", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Alarm Notifications");
            channel.setShowBadge(true);
            channel.enableLights(true);
            channel.enableVibration(true);
            mNotifyManager.createNotificationChannel(channel);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
            builder.setSmallIcon(R.drawable.icon_a3_3d_a_s);
            Bitmap largeIcon = WidgetPrefs.loadSunsetIcon(MyApplication.appContext.getResources());
            // Scales the icon down to the compat maximum size while keeping its aspect ratio.
            if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) { // smanjuje veliku ikonicu na najvecu dozvoljenu velicinu
                Resources res = builder.mContext.getResources();
                int width = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                int height = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                if (largeIcon.getWidth() > width || largeIcon.getHeight() > height) {
                    // The smaller of the two ratios is used so that both sides fit, and
                    // Math.max(1, …) guards against a zero-size bitmap. For example, 256x128 with
                    // a 64x64 maximum gives min(0.25, 0.5) = 0.25, so the result is 64x32.
                    double scaleFactor = Math.min((double) width / Math.max(1, largeIcon.getWidth()), (double) height / Math.max(1, largeIcon.getHeight()));
                    largeIcon = Bitmap.createScaledBitmap(largeIcon, (int) Math.ceil(scaleFactor * largeIcon.getWidth()), (int) Math.ceil(scaleFactor * largeIcon.getHeight()), true);
                }
            }
            builder.setLargeIcon(largeIcon);
            builder.setContentTitle(MyApplication.appContext.getResources().getString(R.string.title_activity_sunset_alarm));
            builder.setContentText(minTo);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setChannelId(CHANNEL_ID);
            // The first value is the delay before vibrating; after it come alternating on and off
            // durations in milliseconds.
            builder.setVibrate(new long[]{300, 300, 150, 300, 150, 300});
            // The notification removes itself after 50 seconds if it has not been tapped.
            builder.setTimeoutAfter(50000L);
            builder.setAutoCancel(true);
            // FLAG_UPDATE_CURRENT makes a later alarm for the same widget replace the extras in
            // the existing PendingIntent.
            final PendingIntent pendingIntent
                = PendingIntent.getActivity(this, 0, alarmIntent,
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Notification.FLAG_HIGH_PRIORITY comes with priority 1 (high) above
            // A new random id per alarm keeps earlier alarm notifications from being replaced,
            // unless two ids happen to coincide.
            mNotifyManager.notify(new Random().nextInt(), builder.build());
        }
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public final IBinder onBind(Intent arg0) {
        // Started service only; binding is not supported.
        return null;
    }

    // ---------------------------------------------------------------------------------------------
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------
    /**
     * Proverava da li je vreme za alarm pred zalazak sunca ili kad padne mrak.
     */
    // -----------------------------------------------------------------------------------------
    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {

        // A null intent can arrive when the system restarts the service; there is nothing to check
        // then, so the service stops.
        if (intent == null) {
            this.stopSelf();
            return START_REDELIVER_INTENT;
        }
        if (intent.getExtras() != null) {

            int widgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            // Without a widget id there are no settings to read, so the service stops.
            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.stopSelf();
                return START_REDELIVER_INTENT;
            }
            boolean sdv = WidgetPrefs.fullVersion;
            int widgetSize = intent.getIntExtra("IntentExtra_WidgetSize", 0);

            String action = intent.getAction();
            if (action == null) {
                this.stopSelf();
                return START_REDELIVER_INTENT;
            }

            // -----------------------------------------------------------------------------------------------------
            if (action.contains("vm.worldclockanalogwidget.SUNSET.ALARM")) {

                // budi uredjaj
                if (WakeLockHolder.wakeLock != null) WakeLockHolder.wakeLock.release();
                // Any wake lock left in the shared holder is released first, so only one is held
                // at a time. It is released again and cleared at the end of this branch.
                WakeLockHolder.wakeLock = ((PowerManager) MyApplication.appContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, "Alex");
                WakeLockHolder.wakeLock.acquire();

                boolean alarmOn;

                // --------
                alarmOn = WidgetPrefs.getSunsetAlarm(widgetSize, widgetId);
                // The alarm switch for this widget, set in SunsetBrowser, decides whether any sun
                // times are computed.
                if (alarmOn) {
                    {

                        DateTime jodaCal = new DateTime();
                        DateTime wallCal = jodaCal;
                        // -----------------------------------------------
                        try {
                            // Wall time is the current instant in the widget city's zone. An
                            // unknown or bad zone id falls back to Europe/London.
                            wallCal = jodaCal.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(widgetSize, widgetId)));
                        } catch (Exception e) {
                            wallCal = jodaCal.withZone(DateTimeZone.forID("Europe/London"));
                        }

                        // -----------------------------------------------
                        final int wallHour = wallCal.getHourOfDay();
                        final int wallMinute = wallCal.getMinuteOfHour();
                        // For example, 19:45 gives 19.75.
                        double wallTime = wallHour + wallMinute / 60.0; // od 0.00 do 23.99

                        final double latitude = WidgetPrefs.getCityLatitude(widgetSize, widgetId);
                        final double longitude = WidgetPrefs.getCityLongitude(widgetSize, widgetId);

                        final int dayOfYear = wallCal.getDayOfYear();
                        // The city's UTC offset in hours at the current instant; for example,
                        // 7,200,000 ms gives 2.0.
                        final double offsetHours = ((double) wallCal.getZone().getOffset(new DateTime().getMillis()))
                                                   / 1000.0 / 60.0 / 60.0;
                        final double deviceOffsetHours = (double) jodaCal.getZone().getOffset(new DateTime().getMillis())
                                                  / 1000.0 / 60.0 / 60.0;
                        // ----------- racuna zalazak sunca
                        SunCalc.computeMinutes(latitude, longitude, offsetHours, dayOfYear, 90.83333);
                        // 90.83333° from the zenith is the standard sunset angle: the horizon plus
                        // refraction and the sun's radius. sunset holds this result, and every
                        // before-sunset alarm is measured from it.
                        final double sunsetWallHours = SunCalc.getHours();
                        // SunCalc keeps its result in static state, so sunset must be read here,
                        // before the next computeMinutes call overwrites it.
                        final double sunsetWallMinutes = ((int) SunCalc.minutes);
                        // Converted to fractional hours. For example, hours 19 with minutes 1170
                        // gives 1170 % 60 = 30, so the result is 19.5.
                        final double sunset = sunsetWallHours + sunsetWallMinutes % 60 / 60.0;

                        // ----------- racuna mrak (sunce 6 stepeni ispod horizonta)
                        SunCalc.computeMinutes(latitude, longitude, offsetHours, dayOfYear, 96.0);
                        // Same reading as for sunset, now for the 96° zenith result.
                        final double duskWallHours = SunCalc.getHours();
                        final double duskWallMinutes = ((int) SunCalc.minutes);
                        final double dusk = duskWallHours + duskWallMinutes % 60 / 60.0;

                        // minuti od zalaska do mraka
                        final int minutesSunsetToDark = (int) ((dusk - sunset) * 60.0);

                        // Each check below fires when the wall time is within 5 minutes of its
                        // target, which gives a 10-minute window. The before-sunset targets are at
                        // least 15 minutes apart, so at most one of them matches per call.
                        // minutesSunsetToDark is truncated to whole minutes: dusk 20.0 minus sunset
                        // 19.5 gives 30.
                        final double MAXERROR = 0.08333333333333333; // 5 min u satima

                        // Example: sunset 19.5 and wall time 17.45 give 2.00 + 17.45 - 19.5 =
                        // -0.05. Its absolute value 0.05 is under 0.0833, so the two-hour alarm
                        // fires with 120 minutes to sunset.
                        if (Math.abs(2.00 + wallTime - sunset) < MAXERROR) {
                            scheduleAlarm(widgetSize, widgetId, 2 * 60, minutesSunsetToDark + 2 * 60);
                        }

                        if (Math.abs(1.00 + wallTime - sunset) < MAXERROR) {
                            scheduleAlarm(widgetSize, widgetId, 1 * 60, minutesSunsetToDark + 1 * 60);
                        }

                        if (Math.abs(0.50 + wallTime - sunset) < MAXERROR) {
                            scheduleAlarm(widgetSize, widgetId, 0 + 30, minutesSunsetToDark + 30);
                        }

                        if (Math.abs(0.25 + wallTime - sunset) < MAXERROR) {
                            scheduleAlarm(widgetSize, widgetId, 0 + 15, minutesSunsetToDark + 15);
                        }

                        if (Math.abs(0.00 + wallTime - sunset) < MAXERROR) {
                            // At sunset, minutes to sunset are 0, which selects the sunset text in
                            // scheduleAlarm.
                            scheduleAlarm(widgetSize, widgetId, 0, minutesSunsetToDark + 0);
                        }

                        if (Math.abs(0.00 + wallTime - dusk) < MAXERROR) {
                            // At dusk, the negative value shows minutes since sunset, and
                            // minToDark 0 selects the dark text.
                            scheduleAlarm(widgetSize, widgetId, -minutesSunsetToDark, 0);
                        }
                    }
                }
                // Ends the wake lock started for this alarm check and clears the shared holder.
                if (WakeLockHolder.wakeLock != null) WakeLockHolder.wakeLock.release();
                WakeLockHolder.wakeLock = null;
            }
            // The service is single-shot: every path through onStartCommand ends with stopSelf.
            this.stopSelf();

        }
        else this.stopSelf();
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if it
        // is killed before stopping.
        return START_REDELIVER_INTENT;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////

} // SunsetAlarmService END
//====================================================================================================================================================================================
