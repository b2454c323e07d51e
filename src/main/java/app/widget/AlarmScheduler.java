/*
 * Schedules repaint broadcasts and sunset alarms for clock widgets of three sizes. scheduleRepaint
 * posts a Runnable, tokened by the widget id, at the next full second or interval boundary; when
 * it runs, it broadcasts a REPAINT intent to the widget provider that matches the size. The static
 * alarmCounts map holds the pending posts for each widget, so only one is outstanding unless
 * WidgetPrefs.forceRepaint is set. cancelRepaint changes that count and removes the posts.
 * scheduleSunsetAlarms computes the hours until sunset and dusk for the widget's city and sets up
 * to six exact wake-up alarms that start SunsetAlarmService.
 */
package app.widget;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.solar.SunCalc;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import vm.worldclockanalogwidget.MainAppWidgetProvider_L;
import vm.worldclockanalogwidget.MainAppWidgetProvider_S;
import vm.worldclockanalogwidget.MainAppWidgetProvider_XL;
import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.SunsetAlarmService;
import vm.worldclockanalogwidget.WidgetPrefs;
import vm.worldclockanalogwidget.light.R;

public final class AlarmScheduler {

    /**
     * A missing entry makes get(...).intValue() throw NullPointerException, and the catch blocks
     * below treat that as first use of the widget.
     */
    public static HashMap<Integer,Integer> alarmCounts = new HashMap<>();

    /**
     * If the count is exactly 0, returns without touching posts. Otherwise, including a missing
     * entry, stores 99, which makes scheduleRepaint skip unless forceRepaint is set. It then
     * removes every pending Runnable posted to the main looper with this widget id as token.
     */
    public static final void cancelRepaint(int widgetId) {
        if (alarmCounts != null) {
            try {
                if (alarmCounts.get(widgetId).intValue() == 0) return;
                alarmCounts.put(widgetId, 99);
            } catch (Exception e) {
                alarmCounts.put(widgetId, 99);
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(null, widgetId);
    }

    /**
     * Intervals are in milliseconds; widgetSize 0, 1 and 2 select the regular, small and extra
     * large providers.
     */
    public static final void scheduleRepaint(final Context context, final int widgetSize, long updateInterval, final int widgetId) {
        // uptimeMillis is the same time base Handler.postAtTime uses, so offsets added to it can
        // be posted directly.
        long timeNow = SystemClock.uptimeMillis();
        // While the screen is off, nothing is scheduled.
        if (WidgetPrefs.isScreenOff() ) {
            return;
        }

        boolean showHelperNotification = false;
        if (WidgetPrefs.getUseSecond(widgetSize, widgetId)) {

            WidgetPrefs.ClockSettings clockSettings = WidgetPrefs.clockSettings.get(widgetId);
            if (clockSettings == null) {
                Log.d("Dario", "Neocekivani null pointer u pozivu na isSecondHandRepeatedlyLagging");
            } else {
                long alarmTimeNow = SystemClock.uptimeMillis();
                int c;
                for (c = 0; c < clockSettings.alarmTimes.size(); c++) {
                    // Drops entries older than 300000 ms (five minutes); c-- keeps the index on
                    // the element that shifted into the removed slot.
                    if (alarmTimeNow - clockSettings.alarmTimes.elementAt(c) > 300000l) {
                        clockSettings.alarmTimes.removeElementAt(c);
                        c--;
                    }
                }
                // More than five entries left inside the five-minute window clears the list and
                // asks for the helper notice.
                if (clockSettings.alarmTimes.size() > 5) {
                    clockSettings.alarmTimes.clear();
                    WidgetPrefs.clockSettings.put(widgetId, clockSettings);
                    showHelperNotification = true;
                }
            }

            // Only when disableSecondHand is set does this turn the second hand off, save the
            // settings, notify, and return without scheduling a repaint.
            if (showHelperNotification && WidgetPrefs.disableSecondHand) {

                WidgetPrefs prefs = new WidgetPrefs();
                prefs.setUseSecond(MyApplication.appContext, widgetSize, false, widgetId);
                WidgetPrefs.saveClockSettings(MyApplication.appContext, widgetSize, widgetId);

                // Create the notification
                Notification.Builder builder;

                // Using the widget id as notification id makes a repeated notice for the same
                // widget replace the earlier one.
                int NOTIFICATION_ID = widgetId;

                int notificationIcon = R.drawable.icona4tc; // small
                Bitmap notificationLargeIcon = // large
                        BitmapFactory.decodeResource(MyApplication.appContext.getResources(), R.drawable.icon_a3);
                CharSequence notificationText = WidgetPrefs.getCustomTimeZoneName(widgetSize, widgetId) + MyApplication.appContext.getResources().getString(R.string.second_disabled_toast_text);
                CharSequence notificationTitle = MyApplication.appContext.getResources().getString(R.string.app_name);
                NotificationManager notificationManager =
                        (NotificationManager) MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

                // From API 26 a notification needs a channel; creating one with an id that already
                // exists does not add a second channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Creating
                    String NOTIFICATION_CHANNEL_ID = "app";
                    NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                            "App Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setDescription("App Notifications");
                    notificationManager.createNotificationChannel(mChannel);

                    builder = new Notification.Builder(MyApplication.appContext, NOTIFICATION_CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(MyApplication.appContext);
                }

                builder.setSmallIcon(notificationIcon)
                        .setLargeIcon(notificationLargeIcon)
                        .setContentTitle(notificationTitle)
                        .setContentText(notificationText);

                // Send the notification.
                notificationManager.notify(NOTIFICATION_ID, builder.build());
                return;
            }
        }

        // Rebuilds the map if it has been nulled; with the second hand on, the next repaint is
        // forced.
        if (alarmCounts == null) {
            alarmCounts = new HashMap<>();
            if (WidgetPrefs.getUseSecond(widgetSize, widgetId)) {
                WidgetPrefs.forceRepaint = true;
            }
        }
        try {
            // Example: a count of 1 with forceRepaint false returns, keeping one pending post per
            // widget; otherwise the count goes up by one. A missing entry lands in the catch,
            // which stores 1.
            if (alarmCounts.get(widgetId).intValue() >= 1 && !WidgetPrefs.forceRepaint) return;
            alarmCounts.put(widgetId, alarmCounts.get(widgetId).intValue() + 1);
        } catch (Exception e) {
            alarmCounts.put(widgetId, 1);
            if (WidgetPrefs.getUseSecond(widgetSize, widgetId)) {
                WidgetPrefs.forceRepaint = true;
            }
            FirebaseCrashlytics.getInstance().setCustomKey("AlarmScheduler AlarmOn prazan!", true);
            FirebaseCrashlytics.getInstance().log("AlarmScheduler AlarmOn prazan!");
        }

        Intent intent;
        WidgetPrefs.setLastAlarmTime(timeNow, widgetSize, widgetId);

        // Safety first
        if (updateInterval < 1000) {
            // Intervals below one second are raised to one second when the second hand is shown,
            // else to one minute.
            if (WidgetPrefs.getUseSecond(widgetSize,widgetId)) {
                updateInterval = 1000;
            } else {
                updateInterval = 60*1000l;
            }
        }

        long nextMilestone = timeNow;
        DateTime time = new DateTime();
        // sec and msec come from the wall clock in the default zone and are added to uptime,
        // aligning posts with wall-clock second boundaries.
        long sec = time.getChronology().secondOfMinute().get(time.getMillis());
        long msec = time.getChronology().millisOfSecond().get(time.getMillis());
        // Any call during second 0 clears forceRepaint.
        if (sec == 0) {
            WidgetPrefs.forceRepaint = false;
        }
        // Aim at the next full second, or the one after it when the next one is too close
        long skippedSeconds;
        // Example: msec 300 gives skippedSeconds 1 and a 700 ms wait; msec 900 gives
        // skippedSeconds 2 and an 1100 ms wait, so the post never lands within 150 ms.
        if (msec < 850) {
            skippedSeconds = 1;
            msec = 1000 - msec;
        } else {
            skippedSeconds = 2;
            msec = 2000 - msec;
        }
        nextMilestone = timeNow + msec;
        if (updateInterval > 1000) {
            // Example: interval 60000, sec 20, msec 300 gives timeNow + 700 + (60 - 20 - 1) * 1000
            // = timeNow + 39700, which lands at second 0 of the next minute.
            nextMilestone += (updateInterval / 1000 - sec - skippedSeconds) * 1000;
        }

        // Any other size returns without posting anything.
        switch (widgetSize) {
            case 0: //REGULAR SIZE
                intent = new Intent(context, MainAppWidgetProvider_L.class);
                break;
            case 1: //SMALL SIZE
                intent = new Intent(context, MainAppWidgetProvider_S.class);
                break;
            case 2: //EXTRA LARGE
                intent = new Intent(context, MainAppWidgetProvider_XL.class);
                break;
            default:
                return;
        }

        intent.setAction("vm.worldclockanalogwidget.REPAINT");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // The per-widget data URI makes intents for different widgets unequal under
        // Intent.filterEquals, even though they share request code 0.
        Uri data = Uri.withAppendedPath(Uri.parse("vm://widget/id/"), String.valueOf(widgetId));
        intent.setData(data); // make sure to make the PendingIntent unique
        // The no-argument Handler binds to the calling thread's Looper, so the Runnable runs on
        // that thread and the thread needs a Looper.
        Handler handler = new Handler();
        final Intent repaintIntent = intent;
        Runnable toDo = new Runnable() {
            @Override
            public void run() {
                try {
                    // The count is raised to at least 1 before the decrement, so it never goes
                    // negative. Example: count 2 stores 1 and returns without sending unless
                    // forceRepaint is set; count 1 stores 0 and sends.
                    int count = alarmCounts.get(widgetId).intValue();
                    if (count < 1) count = 1;
                    alarmCounts.put(widgetId, count - 1); // decrement
                    if (count > 1  && !WidgetPrefs.forceRepaint) {
                        return;
                    }
                } catch(Exception e) {
                    // A missing entry resets the count to 0, and the broadcast is still sent.
                    if (alarmCounts == null) {
                        alarmCounts = new HashMap<>();
                    }
                    alarmCounts.put(widgetId, 0);
                    FirebaseCrashlytics.getInstance().setCustomKey("Runnable AlarmOn prazan!", true);
                    FirebaseCrashlytics.getInstance().log("Runnable AlarmOn prazan!");
                }
                try {
                    // A failed send is only logged to Crashlytics; no new post is made here.
                    PendingIntent.getBroadcast(context, 0, repaintIntent, PendingIntent.FLAG_IMMUTABLE).send();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().setCustomKey("Runnable greska u PendingIntent REPAINT", Integer.toString(widgetId));
                    FirebaseCrashlytics.getInstance().log("Runnable greska u PendingIntent REPAINT " + widgetId);
                }
            }
        };
        // Example: interval 30000 at sec 40 gives (30 - 40 - 1) * 1000 = -11000 plus about one
        // second, which falls in the past, so the post moves to 200 ms from now.
        if (nextMilestone < timeNow) {
            nextMilestone = timeNow + 200;
        }
        // The widgetId token lets cancelRepaint remove this post with removeCallbacks.
        handler.postAtTime(toDo,widgetId, nextMilestone);
    }

    /**
     * Does nothing unless the sunset alarm is enabled for this widget; alarms are timed on the
     * elapsed-realtime clock.
     */
    public static final void scheduleSunsetAlarms(int widgetSize, int widgetId) {
        if (!WidgetPrefs.getSunsetAlarm(widgetSize,widgetId)) {
            return;
        }

        float longitude = WidgetPrefs.getCityLongitude(widgetSize,widgetId);
        float latitude =  WidgetPrefs.getCityLatitude(widgetSize,widgetId);

        DateTime time = new DateTime();
        DateTime localTime = time;
        // An invalid zone id makes forID throw, and the place then falls back to Europe/London.
        if (WidgetPrefs.getUseAlternativeTimezone(widgetSize,widgetId)) {
            String localTimezone = WidgetPrefs.getTimezoneEntry(widgetSize,widgetId);
            try {
                localTime = time.withZone(DateTimeZone.forID(localTimezone));
            } catch(Exception e) {
                localTime = time.withZone(DateTimeZone.forID("Europe/London"));
            }
        }

        // SUNSET

        int dayOfYear = localTime.getDayOfYear();
        // Calendar days the place's date is ahead of the device's.
        int dayGap = Days.daysBetween(time.toLocalDate(), localTime.toLocalDate()).getDays();

        // Each zone's offset at the current instant, in hours; example: 7200000 ms gives 2.0.
        long placeOffsetMsec = localTime.getZone().getOffset(new DateTime().getMillis());
        double placeOffsetHours = (double)placeOffsetMsec / 1000.0 / 60.0 / 60.0;
        long deviceOffsetMsec = time.getZone().getOffset(new DateTime().getMillis());
        double deviceOffsetHours = (double)deviceOffsetMsec / 1000.0 / 60.0 / 60.0;

        double hoursToSunset;

        // This call feeds hoursToSunset, and the second call, with 96.0, feeds hoursToDusk; both
        // use the place's offset and day of year.
        SunCalc.computeMinutes(latitude, longitude, placeOffsetHours, dayOfYear, 90.83333);
        double hours = SunCalc.getHours();
        int minute = (int)SunCalc.minutes;
        // Only the minutes within the hour are kept, since getHours supplies whole hours. Example:
        // hours 19, minute 30, place offset 2, device offset 1, dayGap 0, device time 14:00 gives
        // 0.5 + 19 - 2 + 1 - 14 = 4.5 hours.
        minute = minute % 60;
        // Used below as hours from now, shifted 24 hours for each day of dayGap.
        hoursToSunset = ((double)minute) / 60 + hours - placeOffsetHours + deviceOffsetHours + 24*dayGap - (time.getMinuteOfDay()/60.0);

        SunCalc.computeMinutes(latitude, longitude, placeOffsetHours, dayOfYear, 96.0);
        hours = SunCalc.getHours();
        minute = (int)SunCalc.minutes;
        minute = minute % 60;

        double hoursToDusk;
        hoursToDusk = ((double)minute) / 60 + hours - placeOffsetHours + deviceOffsetHours + 24*dayGap - (time.getMinuteOfDay()/60.0);

        // elapsedRealtime keeps counting in deep sleep and matches the ELAPSED_REALTIME_WAKEUP
        // type used in setAlarm.
        long nowElapsedRealtime = SystemClock.elapsedRealtime();

        // sunset

        Intent intentSunset = new Intent(MyApplication.appContext, SunsetAlarmService.class);
        // The widget id in the action, plus a suffix on each copy, keeps the six intents distinct
        // while they share request code widgetId. FLAG_UPDATE_CURRENT then refreshes their extras
        // on rescheduling instead of making new ones.
        intentSunset.setAction("vm.worldclockanalogwidget.SUNSET.ALARM." + widgetId);
        intentSunset.putExtra("IntentExtra_WidgetSize", widgetSize);
        intentSunset.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Uri data = Uri.withAppendedPath(Uri.parse("vm://widget/id/"), String.valueOf(widgetId)); // make sure to make the PendingIntent unique
        intentSunset.setData(data);

        // Notice gives the minutes before sunset: 120, 60, 30, 15 and 0; -1 marks the dusk alarm.
        Intent intentSunset2 = new Intent(intentSunset);
        intentSunset2.setAction(intentSunset.getAction() + ".120");
        intentSunset2.putExtra("Notice", 120);

        Intent intentSunset3 = new Intent(intentSunset);
        intentSunset3.setAction(intentSunset.getAction() + ".60");
        intentSunset3.putExtra("Notice", 60);

        Intent intentSunset4 = new Intent(intentSunset);
        intentSunset4.setAction(intentSunset.getAction() + ".30");
        intentSunset4.putExtra("Notice", 30);

        Intent intentSunset5 = new Intent(intentSunset);
        intentSunset5.setAction(intentSunset.getAction() + ".15");
        intentSunset5.putExtra("Notice", 15);

        Intent intentSunset6 = new Intent(intentSunset);
        intentSunset6.setAction(intentSunset.getAction() + ".0");
        intentSunset6.putExtra("Notice", 0);

        Intent intentSunset0 = new Intent(intentSunset);
        intentSunset0.setAction(intentSunset.getAction() + ".-1");
        intentSunset0.putExtra("Notice", -1);

        PendingIntent pendingIntentSunset2 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset2, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentSunset3 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset3, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentSunset4 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset4, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentSunset5 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset5, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentSunset6 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset6, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentSunset0 = PendingIntent.getService(MyApplication.appContext, widgetId, intentSunset0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManagerSunset = (AlarmManager) MyApplication.appContext.getSystemService(Context.ALARM_SERVICE);

        // Example: hoursToSunset 3.5 gives 12600000 ms; minus 120 minutes leaves 5400000 ms
        // from now.
        long nextMilestone120 = nowElapsedRealtime + (long)(hoursToSunset * 60.0 * 60.0 * 1000.0) + (long)(-120) *60*1000;
        long nextMilestone60 = nowElapsedRealtime + (long)(hoursToSunset * 60.0 * 60.0 * 1000.0) + (long)(-60) *60*1000;
        long nextMilestone30 = nowElapsedRealtime + (long)(hoursToSunset * 60.0 * 60.0 * 1000.0) + (long)(-30) *60*1000;
        long nextMilestone15 = nowElapsedRealtime + (long)(hoursToSunset * 60.0 * 60.0 * 1000.0) + (long)(-15) *60*1000;
        long nextMilestone0 = nowElapsedRealtime + (long)(hoursToSunset * 60.0 * 60.0 * 1000.0) + (long)(0) *60*1000;
        long nextMilestoneDusk = nowElapsedRealtime + (long)(hoursToDusk * 60.0 * 60.0 * 1000.0) + (long)(0) *60*1000;

        // Only alarms more than 70000 ms ahead are set. Example: hoursToSunset 0.5 skips the 120,
        // 60 and 30 minute notices (the last lands at zero) and sets 15 and 0.
        if (nextMilestone120 - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestone120, pendingIntentSunset2);
        if (nextMilestone60 - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestone60, pendingIntentSunset3);
        if (nextMilestone30 - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestone30, pendingIntentSunset4);
        if (nextMilestone15 - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestone15, pendingIntentSunset5);
        if (nextMilestone0 - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestone0, pendingIntentSunset6);
        if (nextMilestoneDusk - nowElapsedRealtime > 70000)
            setAlarm(alarmManagerSunset, nextMilestoneDusk, pendingIntentSunset0);
    }

    /**
     * From API 23 setExactAndAllowWhileIdle lets the alarm fire in Doze; older versions use
     * setExact. The time is in the elapsed-realtime base.
     */
    public static void setAlarm(AlarmManager alarmManager, long timeInMilliseconds, PendingIntent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMilliseconds, intent);
        } else {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeInMilliseconds, intent);
        }
    }


}
