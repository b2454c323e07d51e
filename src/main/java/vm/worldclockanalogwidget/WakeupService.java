/*
 * Runs as a service that owns one WakeupReceiver and one shared notification with id 20042016.
 * onCreate first posts a loading notification, then replaces it at once by calling
 * showSunNotification. It then registers the receiver for five broadcasts. Only on the first
 * creation in the process does it also refresh every widget with a 1000 ms repaint delay.
 * refreshWidgets is also called by WakeupReceiver. showSunNotification works out the minutes to
 * sunset and sunrise for a single widget with its sunset alarm on, stores them in the static
 * fields and reposts the notification.
 */
package vm.worldclockanalogwidget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import app.solar.SunCalc;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;

import app.crypto.SolarCalculator;

import app.widget.AlarmScheduler;
import app.widget.WidgetUpdateTask;

import vm.worldclockanalogwidget.light.R;

//Foreground service that listens for screen and time changes and refreshes the widgets.
//It also shows the sunset / sunrise notification.
public final class WakeupService extends Service
{

    /**
     * This class sets it only at the end of onCreate and never clears it, so a service created
     * again in the same process skips the full widget refresh.
     */
    public static boolean serviceStarted = false;
    /**
     * The same receiver is registered for all five actions and unregistered in onDestroy.
     */
    public WakeupReceiver receiver = new WakeupReceiver();

    /**
     * These four hold signed minutes from now to each event, in device local time: positive is
     * still ahead, zero or negative has passed. showSunNotification sets them only when exactly
     * one widget has its sunset alarm on; otherwise they keep their last values.
     */
    public static int sunsetMinutes;
    public static int sunriseMinutes;
    public static int civilSunsetMinutes;
    public static int civilSunriseMinutes;

    @Override
    public void onCreate()
    {
        super.onCreate();

        Context app = MyApplication.appContext;

        //start in foreground
        Intent notificationIntent = new Intent(app, SunsetBrowser.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A fresh bitmap is loaded on each call, shared by whichever builder runs, and recycled
        // once the notification is built.
        Bitmap largeIcon = WidgetPrefs.loadSunsetIcon(MyApplication.appContext.getResources());
        NotificationManager nManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;

        // From Android O on, notifications need a channel. The channel is created here, and the
        // notification is posted through startForeground. Below O the second branch only posts it
        // with notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Create the notification channel
            NotificationChannel androidChannel = new NotificationChannel("default",
                    "Service Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            //Set a description
            androidChannel.setDescription("Service Notifications");
            //No notification light
            androidChannel.enableLights(false);
            //No vibration
            androidChannel.enableVibration(false);
            // Passing a null sound and null audio attributes makes the channel silent.
            androidChannel.setSound(null, null);

            //After creating the channel we need to register it with the notification manager
            nManager.createNotificationChannel(androidChannel);

            Notification.Builder builder = new Notification.Builder(app, androidChannel.getId())
                    .setSmallIcon(2131230867) //notification small icon
                    .setLargeIcon(largeIcon)
                    .setContentTitle(MyApplication.appContext.getResources().getString(R.string.title_activity_sunset_browser))
                    .setStyle(new Notification.BigTextStyle().bigText(MyApplication.appContext.getResources().getString(R.string.loading_message)))
                    .setContentText(MyApplication.appContext.getResources().getString(R.string.loading_message))
                    .setContentIntent(PendingIntent.getActivity(app, 0, notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            notification = builder.build();
            // startForeground uses the same id as showSunNotification's notify calls. Later
            // updates therefore replace this notification's text instead of adding a second one.
            startForeground(20042016, notification);
        }
        // The two SDK checks exclude each other, so exactly one builder runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            Notification.Builder notificationBuilder = new Notification.Builder(app)
                    .setContentTitle(MyApplication.appContext.getResources().getString(R.string.title_activity_sunset_browser))
                    .setStyle(new Notification.BigTextStyle().bigText(MyApplication.appContext.getResources().getString(R.string.loading_message)))
                    .setContentText(MyApplication.appContext.getResources().getString(R.string.loading_message))
                    .setSmallIcon(2131230867) //notification small icon
                    .setLargeIcon(largeIcon)
                    .setContentIntent(PendingIntent.getActivity(app, 0, notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setOngoing(true);
            notification =  notificationBuilder.build();
            // Before O there is no startForeground call; setOngoing only keeps the user from
            // swiping the notification away.
            nManager.notify(20042016, notification);
        }
        // The icon is loaded on each call and recycled once built, so largeIcon must not be used
        // after this line. showSunNotification runs next so the loading text is replaced before
        // any broadcast arrives.
        largeIcon.recycle();

        //register wakeup receiver
        showSunNotification();
        // Each filter carries one action, and all five go to the same receiver, whose onReceive
        // branches on the action string.
        IntentFilter screenOnFilter = new IntentFilter();
        IntentFilter screenOffFilter = new IntentFilter();
        IntentFilter timeSetFilter = new IntentFilter();
        IntentFilter timeZoneChangedFilter = new IntentFilter();
        IntentFilter goingDownFilter = new IntentFilter();
        screenOnFilter.addAction(Intent.ACTION_SCREEN_ON);
        this.registerReceiver(this.receiver, screenOnFilter);
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(this.receiver, screenOffFilter);
        timeSetFilter.addAction(Intent.ACTION_TIME_CHANGED);
        this.registerReceiver(this.receiver, timeSetFilter);
        timeZoneChangedFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        this.registerReceiver(this.receiver, timeZoneChangedFilter);
        goingDownFilter.addAction(Intent.ACTION_SHUTDOWN);
        this.registerReceiver(this.receiver, goingDownFilter);

        //trigger update of all widgets
        if (!serviceStarted)
        {
            Context context = MyApplication.appContext;
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Same provider order as in WakeupReceiver, so a size index j means the same clock
            // size in both places.
            ComponentName[] componentNames = new ComponentName[3];
            componentNames[0] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
            componentNames[1] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_S.class.getName());
            componentNames[2] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName());
            // The first start uses a 1000 ms repaint delay, where broadcasts from WakeupReceiver
            // pass 0.
            refreshWidgets(context, widgetManager, componentNames, 1000);
        }
        // Set after the refresh, so the refresh above runs only while the flag is still false.
        serviceStarted = true;
    }


    @Override
    public IBinder onBind(Intent arg0)
    {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // The EXIT action stops the service, which leads to onDestroy and unregisters the
            // receiver. Any other action, a null action or a null intent simply falls through.
            if (action != null && action.equals("vm.worldclockanalogwidget.EXIT"))
            {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (this.receiver != null)
        {
            // Undoes the registrations made in onCreate, so broadcasts stop reaching this
            // service's receiver once it is destroyed.
            this.unregisterReceiver(this.receiver);
        }
    }




    /**
     * Walks the three size providers and every placed widget of each. For each widget it prepares
     * coordinates or weather, queues a draw, schedules a repaint alarm after wakeUpInMillis and,
     * if enabled, the sunset alarms. Each call adds new tasks and alarms; nothing is cancelled
     * here.
     */
    public static void refreshWidgets(Context context, AppWidgetManager widgetManager, ComponentName[] componentNames, long wakeUpInMillis)
    {
        // The bound is fixed at 2, so componentNames must hold at least three entries or the loop
        // throws ArrayIndexOutOfBoundsException. Null entries are skipped.
        for (int j = 0; j <= 2; j++) //clock sizes
        {
            if (componentNames[j] != null)
            {
                // A provider with no placed widgets returns an empty array, so the inner loop does
                // nothing for it.
                int widgetIds[] = widgetManager.getAppWidgetIds(componentNames[j]);

                for (int i = 0; i < widgetIds.length; i++) //clocks instaces
                {
                    //reset the stored coordinates
                    if (WidgetPrefs.getTrackMe(j, widgetIds[i]))
                    {
                        // Widgets that track the device location have their stored coordinates
                        // reset to "0", and the weather check is skipped for them.
                        WidgetPrefs prefs = new WidgetPrefs();
                        prefs.setCityLatitude(MyApplication.appContext, j, "0", widgetIds[i]);
                        prefs.setCityLongitude(MyApplication.appContext, j, "0", widgetIds[i]);
                    }
                    else
                    {
                        //if weather update is needed and last update was too old, then mark widget for weather forcast update
                        if (WidgetPrefs.getDisplayWeather(j, widgetIds[i]))
                        {
                            // The limit is the grid size in hours, in milliseconds. For example, a
                            // grid size of 3 gives 3 * 3600 * 1000 = 10,800,000 ms, so weather
                            // older than three hours is requested. The L suffixes keep the product
                            // in long arithmetic.
                            if (WidgetPrefs.getTimeSinceLastWeatherUpdate(widgetIds[i]) > (WidgetPrefs.getWidgetGridSize() * 3600L * 1000L))
                            {
                                WidgetPrefs.requestWeatherUpdate(j, widgetIds[i]);
                            }
                        }
                    }

                    //draw
                    // request drawing task (it will be started later)
                    new WidgetUpdateTask().execute(String.valueOf(j), String.valueOf(widgetIds[i]),""); //clock widget size, widget id
                    //request update alarm
                    AlarmScheduler.scheduleRepaint(context, j, wakeUpInMillis, widgetIds[i]);

                    // Sunset alarms are scheduled after the draw and repaint requests, and only
                    // for widgets whose sunset alarm pref is on.
                    if (WidgetPrefs.getSunsetAlarm(j, widgetIds[i]))
                    {
                        AlarmScheduler.scheduleSunsetAlarms(j, widgetIds[i]);
                    }
                }
            }
        }
    }

    /**
     * Called once a minute while a widget's sunset alarm is on, so the notification's time to
     * sunset or sunrise stays current.
     */
    public static void checkSunsetAlarm()
    {
        showSunNotification();
    }

    /**
     * Rebuilds the shared notification from the sunset alarm prefs. No enabled widget gives the _0
     * texts, exactly one gives computed times for that widget, and more than one gives the _2
     * texts. If typeTwoIds is null after the refresh, an empty title and text are posted.
     */
    public static void showSunNotification()
    {
        // Counts the widgets whose sunset alarm is on. The count selects one of three mutually
        // exclusive branches: 0, 1 or more than 1.
        int enabledAlarms = 0;
        int enabledWidgetId = 0;
        CharSequence contentTitle = "";
        CharSequence contentText = "";
        // The id array and the size index map read below come from this refresh. Both are cleared
        // at the end of this method, so every call rebuilds them.
        WidgetPrefs.refreshWidgetIds(2);
        if (WidgetPrefs.typeTwoIds != null)
        {
            for (int i = 0; i < WidgetPrefs.typeTwoIds.length; i++)
            {
                // widgetIdsType2 must hold every id in typeTwoIds, since its Integer result
                // is unboxed to int. enabledWidgetId ends as the last enabled id and is used only
                // when the count is one.
                if (WidgetPrefs.getSunsetAlarm(WidgetPrefs.widgetIdsType2.get(WidgetPrefs.typeTwoIds[i]), WidgetPrefs.typeTwoIds[i]))
                {
                    enabledAlarms++;
                    enabledWidgetId = WidgetPrefs.typeTwoIds[i];
                }
            }
            if (enabledAlarms == 0)
            {
                contentTitle = MyApplication.appContext.getResources().getString(R.string.sunset_notification_title_0);
                contentText = MyApplication.appContext.getResources().getString(R.string.sunset_notification_text_0);
            }
            if (enabledAlarms == 1)
            {
                // With exactly one enabled widget, the title is that widget's custom time zone
                // name.
                contentTitle = WidgetPrefs.getCustomTimeZoneName(WidgetPrefs.widgetIdsType2.get(enabledWidgetId), enabledWidgetId);

                // The map value is the widget's clock size index, which all the per-widget pref
                // getters need.
                int clockIndex = WidgetPrefs.widgetIdsType2.get(enabledWidgetId);
                // now is in the device's default zone; locationTime is the same instant in the
                // widget's zone.
                DateTime now = new DateTime();
                DateTime locationTime;
                try
                {
                    // If DateTimeZone.forID throws, for example for an unknown id, the time falls
                    // back to Europe/London.
                    locationTime = now.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(clockIndex, enabledWidgetId)));
                }
                catch (Exception e)
                {
                    locationTime = now.withZone(DateTimeZone.forID("Europe/London"));
                }

                //solCalc
                float locationLat = WidgetPrefs.getCityLatitude(clockIndex, enabledWidgetId);
                float locationLon = WidgetPrefs.getCityLongitude(clockIndex, enabledWidgetId);
                // Uses the day of the year at the location, so a location that is already past
                // midnight uses its own date.
                int targetDoY = locationTime.getDayOfYear();
                // Calendar days the location's date is ahead of the device's.
                int dayGap = Days.daysBetween(now.toLocalDate(), locationTime.toLocalDate()).getDays();
                // Both offsets are taken at the current instant and converted to hours. For
                // example, 19,800,000 ms / 1000 / 60 / 60 = 5.5 for a zone at UTC+5:30.
                double locationTimezoneOffset = (double) locationTime.getZone().getOffset(new DateTime().getMillis())/1000.0/60.0/60.0; //timezone offset in milliseconds, for the specific location and date converted to hours
                double localTimezoneOffset = (double) now.getZone().getOffset(new DateTime().getMillis())/1000.0/60.0/60.0; //timezone offset in milliseconds, for the specific location and date converted to hours

                // 90.83333 is the standard sunrise and sunset zenith angle, which includes
                // refraction. 96 is civil twilight.
                double _dDegreesOfSunElevationHorizonRefraction = 90.83333; //sunset
                // computeMinutes leaves its result in static state that getHours() and minutes
                // read back, so each result must be read before the next compute call.
                SunCalc.computeMinutes(locationLat, locationLon, locationTimezoneOffset, targetDoY, _dDegreesOfSunElevationHorizonRefraction);
                // The event time is moved from the location's zone into device time. Only minutes
                // modulo 60 add a fraction. For example, getHours() 18 and minutes 1110 give 18 +
                // 0.5 = 18.5; a location offset of 2 and a local offset of 1 then give 17.5.
                double sunset = SunCalc.getHours() + (double)(((int)SunCalc.minutes)%60)/60.0 - locationTimezoneOffset + localTimezoneOffset;
                // Adds 24 hours for each day of dayGap.
                sunset = sunset + dayGap*24;
                // Subtracting the current minute of day turns the clock time into hours from now.
                // For example, 17.5 at 16:00 (minute 960, 16.0 h) leaves 1.5 h, which becomes 90
                // minutes below.
                sunset = sunset - (double) now.getMinuteOfDay()/60.0;

                //calculate current sunset time for civil sundown at 96 degrees of elevation
                _dDegreesOfSunElevationHorizonRefraction = 96; //civil sunset
                SunCalc.computeMinutes(locationLat, locationLon, locationTimezoneOffset, targetDoY, _dDegreesOfSunElevationHorizonRefraction);
                double sunset2 = SunCalc.getHours() + (double)(((int)SunCalc.minutes)%60)/60.0 - locationTimezoneOffset + localTimezoneOffset;
                sunset2 = sunset2 + dayGap*24;
                sunset2 = sunset2 - (double) now.getMinuteOfDay()/60.0;

                // Rounded to whole minutes. A sunset earlier today gives a negative value.
                sunsetMinutes = (int)Math.round(sunset*60);
                civilSunsetMinutes = (int)Math.round(sunset2*60);

                //calculate sunrise, compare with civil sunrise
                clockIndex = WidgetPrefs.widgetIdsType2.get(enabledWidgetId);
                now = new DateTime();
                try
                {
                    locationTime = now.withZone(DateTimeZone.forID(WidgetPrefs.getTimezoneEntry(clockIndex, enabledWidgetId)));
                }
                catch (Exception e)
                {
                    locationTime = now.withZone(DateTimeZone.forID("Europe/London"));
                }
                //solCalc
                locationLat = WidgetPrefs.getCityLatitude(clockIndex, enabledWidgetId);
                locationLon = WidgetPrefs.getCityLongitude(clockIndex, enabledWidgetId);
                targetDoY = locationTime.getDayOfYear();
                dayGap = Days.daysBetween(now.toLocalDate(), locationTime.toLocalDate()).getDays();
                locationTimezoneOffset = (double) locationTime.getZone().getOffset(new DateTime().getMillis())/1000.0/60.0/60.0; //timezone offset in milliseconds, for the specific location and date converted to hours
                localTimezoneOffset = (double) now.getZone().getOffset(new DateTime().getMillis())/1000.0/60.0/60.0; //timezone offset in milliseconds, for the specific location and date converted to hours

                //calculate current sunrise time for civil sundown at 96 degrees of elevation
                _dDegreesOfSunElevationHorizonRefraction = 96; //civil sunrise
                // The civil sunrise at 96 degrees is computed first, and the standard one at
                // 90.83333 degrees after it. Each result is read before the next call.
                SolarCalculator.computeMinutes(locationLat, locationLon, locationTimezoneOffset, targetDoY, _dDegreesOfSunElevationHorizonRefraction);
                double sunrise2 = SolarCalculator.getHours();
                // As for sunset, only minutes modulo 60 add to the hour.
                double sunrise2M = (double) (((int)SolarCalculator.minutes)%60)/60.0;
                sunrise2 = sunrise2 + sunrise2M - locationTimezoneOffset + localTimezoneOffset;
                sunrise2 = sunrise2 + dayGap*24;
                sunrise2 = sunrise2 - (double) now.getMinuteOfDay()/60.0;

                //calculate current sunrise time for 90.83 degrees of elevation
                double _dDegreesOfSunElevationHorizonRefraction2 = 90.83333;//normal sunrise
                SolarCalculator.computeMinutes(locationLat, locationLon, locationTimezoneOffset, targetDoY, _dDegreesOfSunElevationHorizonRefraction2);
                double sunrise = SolarCalculator.getHours();
                double sunriseM = (double) (((int)SolarCalculator.minutes)%60)/60.0;
                sunrise = sunrise + sunriseM - locationTimezoneOffset + localTimezoneOffset;
                sunrise = sunrise + dayGap*24;
                sunrise = sunrise - (double) now.getMinuteOfDay()/60.0;

                sunriseMinutes = (int)Math.round(sunrise*60);
                civilSunriseMinutes = (int)Math.round(sunrise2*60);

                // A sunrise more than 120 minutes in the past switches the text to the sunset
                // lines. For example, -300 (five hours ago) shows sunset, while -90 or any
                // upcoming sunrise still shows the sunrise lines.
                if (sunriseMinutes<-120) //display sunset times
                {
                    int sunsetMin = sunsetMinutes;
                    int sunset2Min = civilSunsetMinutes;

                    // Absolute values make times in the past print as positive durations, and the
                    // sign chooses the wording below. For example, -75 gives 1 hour and 15
                    // minutes.
                    int _sunsetH = Math.abs(sunsetMin)/60;
                    int _sunsetM = Math.abs(sunsetMin)%60;

                    int _sunset2H = Math.abs(sunset2Min)/60;
                    int _sunset2M = Math.abs(sunset2Min)%60;

                    contentText = "";
                    // The hours-and-minutes format is used only from one full hour upward; below
                    // that the minutes-only format is used.
                    if (_sunsetH>0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, _sunsetH, _sunsetM);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, _sunsetM);
                    }
                    contentText = contentText + " ";
                    // Positive minutes pick the _1_ string; zero or negative pick the _1d_ string.
                    // The civil line below uses the _2_ and _2d_ strings in the same way.
                    if (sunsetMin > 0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunset_notification_1_);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunset_notification_1d_);
                    }
                    // The newline separates the standard and civil lines, and BigTextStyle shows
                    // both of them.
                    contentText = contentText + "\n";
                    if (_sunset2H>0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, _sunset2H, _sunset2M);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, _sunset2M);
                    }
                    contentText = contentText + " ";
                    if (sunset2Min > 0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunset_notification_2_);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunset_notification_2d_);
                    }
                }
                else //display sunrises
                {
                    // The sunrise text lists civil sunrise first and standard sunrise second, the
                    // reverse of the sunset order above.
                    int _sunriseH2 = Math.abs(civilSunriseMinutes)/60;
                    int _sunriseM2 = Math.abs(civilSunriseMinutes)%60;

                    int _sunriseH = Math.abs(sunriseMinutes)/60;
                    int _sunriseM = Math.abs(sunriseMinutes)%60;

                    contentText = "";
                    if (_sunriseH2>0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, _sunriseH2, _sunriseM2);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, _sunriseM2);
                    }
                    contentText = contentText + " ";
                    // Positive minutes pick the _2_ string; zero or negative pick the _2d_ string.
                    // The standard line below uses _1_ and _1d_.
                    if (civilSunriseMinutes > 0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunrise_notification_2_);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunrise_notification_2d_);
                    }
                    contentText = contentText + "\n";
                    if (_sunriseH>0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_h, _sunriseH, _sunriseM);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunx_notification_m, _sunriseM);
                    }
                    contentText = contentText + " ";
                    if (sunriseMinutes > 0)
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunrise_notification_1_);
                    }
                    else
                    {
                        contentText = contentText + MyApplication.appContext.getResources().getString(R.string.sunrise_notification_1d_);
                    }
                }
            }
            // With several enabled widgets no times are computed, and the fixed _2 texts are
            // shown.
            if (enabledAlarms > 1)
            {
                contentTitle = MyApplication.appContext.getResources().getString(R.string.sunset_notification_title_2);
                contentText = MyApplication.appContext.getResources().getString(R.string.sunset_notification_text_2);
            }
        }

        //clear the cached widget lists
        if (WidgetPrefs.widgetIdsType2 != null)
        {
            // The cached id data are cleared in every case, even when typeTwoIds was null, so the
            // next call starts from a fresh refresh.
            WidgetPrefs.widgetIdsType2.clear();
        }
        WidgetPrefs.typeTwoIds = null;

        // The notification is built the same way as in onCreate, with the "default" channel and id
        // 20042016, so it replaces the foreground notification instead of adding another.
        Intent notificationIntent = new Intent(MyApplication.appContext, SunsetBrowser.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bitmap largeIcon = WidgetPrefs.loadSunsetIcon(MyApplication.appContext.getResources());
        NotificationManager nManager = (NotificationManager) MyApplication.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            //Create the notification channel
            NotificationChannel androidChannel = new NotificationChannel("default",
                    "Service Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            //Set a description
            androidChannel.setDescription("Service Notifications");
            //No notification light
            androidChannel.enableLights(false);
            //No vibration
            androidChannel.enableVibration(false);
            androidChannel.setSound(null, null);

            //After creating the channel we need to register it with the notification manager
            nManager.createNotificationChannel(androidChannel);

            Notification.Builder builder = new Notification.Builder(MyApplication.appContext, androidChannel.getId())
                    .setSmallIcon(2131230867) //notification small icon
                    .setLargeIcon(largeIcon)
                    .setContentTitle(contentTitle)
                    .setStyle(new Notification.BigTextStyle().bigText(contentText))
                    .setContentText(contentText)
                    .setContentIntent(PendingIntent.getActivity(MyApplication.appContext, 0, notificationIntent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

            notification = builder.build();
            // notify with the existing id updates the notification already shown.
            nManager.notify(20042016, notification);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            Notification.Builder notificationBuilder = new Notification.Builder(MyApplication.appContext)
                    .setContentTitle(contentTitle)
                    .setStyle(new Notification.BigTextStyle().bigText(contentText))
                    .setContentText(contentText)
                    .setSmallIcon(2131230867) //notification small icon
                    .setLargeIcon(largeIcon)
                    .setContentIntent(PendingIntent.getActivity(MyApplication.appContext, 0,
                            notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                    .setOngoing(true);
            notification =  notificationBuilder.build();
            nManager.notify(20042016, notification);
        }
        // The bitmap is loaded again on every call and recycled only after the notification has
        // been built with it.
        largeIcon.recycle();
    }
}
