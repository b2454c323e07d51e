/*
 * Keeps the clock widgets of provider index 0 configured and repainting. onUpdate loads each
 * widget's settings, starts a WidgetUpdateTask for it and starts WakeupService in whatever way the
 * running Android version allows. onReceive handles three custom actions, and REPAINT both arms
 * the next alarm through AlarmScheduler and paints one widget. The static widgetId carries the id
 * from the latest broadcast extra or options change into later calls, so REPAINT,
 * onAppWidgetOptionsChanged and onDisabled act on whichever widget set it last. onDeleted and
 * onDisabled cancel repaint alarms.
 */
package vm.worldclockanalogwidget;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.RemoteViews;

import app.widget.AlarmScheduler;
import app.widget.WidgetUpdateTask;
import vm.worldclockanalogwidget.light.R;

public final class MainAppWidgetProvider_L extends AppWidgetProvider {
    // this provider is index 0 in the shared settings and update calls

    // id of the widget the last broadcast or options change referred to
    public static int widgetId = 0;

    @Override
    public final void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        WidgetPrefs.ensureFactoryThemes(context);

        for (int i : appWidgetIds) {
            WidgetPrefs.loadClockSettings(context, 0, i); // settings are loaded before the first WidgetUpdateTask

            // repaint the widget
            WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask();
            // The task takes string arguments: the provider index 0, the widget id and an empty
            // third value. A new task object is made for each widget.
            widgetUpdateTask.execute(String.valueOf(0), String.valueOf(i), "");

            // start the wakeup service that drives the repaint timer
            Intent intentA = new Intent(context, WakeupService.class);
            // Exactly one of the three branches runs. Below API 26 the service is started
            // directly. From 26 to 30 it has to be a foreground start because background starts
            // are restricted. From 31 on, an exact alarm starts it instead.
            if (Build.VERSION.SDK_INT < 26) {
                context.startService(intentA);
            }
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 31) {
                context.startForegroundService(intentA);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager aMgr=(AlarmManager)MyApplication.appContext.getSystemService(Context.ALARM_SERVICE);
                // FLAG_IMMUTABLE is mandatory for PendingIntents from API 31. The request code is
                // the static widgetId, not the loop id, so an equal PendingIntent replaces the
                // earlier alarm rather than adding a second one.
                PendingIntent pendingIntent=PendingIntent.getService(MyApplication.appContext, widgetId, intentA, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, and the
                // AllowWhileIdle variant still fires in Doze.
                aMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent); // fire one sec. later
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        super.onReceive(context, intent); // dispatches to onUpdate and the other callbacks

        // Any broadcast that carries a widget id overwrites the shared widgetId before the action
        // is checked. If the extras lack the key, the value is INVALID_APPWIDGET_ID, which is 0.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            Bundle extras = intent.getExtras();
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // CLONE copies the settings of the widget named in the extras onto every widget of this
        // provider, including that widget itself. It passes the source size (-1 when the Size
        // extra is missing) and provider index 0.
        if (intent.getAction().equals("vm.worldclockanalogwidget.CLONE")) {

            AppWidgetManager AWManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
            int[] WidgetIDs = AWManager.getAppWidgetIds(thisWidget);
            Bundle extras = intent.getExtras();
            int fromSize = extras.getInt("vm.worldclockanalogwidget.Size", -1);

            for (int ID : WidgetIDs) {
                WidgetPrefs.cloneClock(context, widgetId, ID, fromSize, 0);

            }
            return; // this intent can stop here

        }

        if (intent.getAction().equals("vm.worldclockanalogwidget.REPAINT_ALL")) {
            // repaint every widget of this provider

            AppWidgetManager AWManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
            int[] WidgetIDs = AWManager.getAppWidgetIds(thisWidget);
            for (int ID : WidgetIDs) {
                WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask();
                widgetUpdateTask.execute(String.valueOf(0), String.valueOf(ID), "");
            }
            return; // no rescheduling for this broadcast
        }

        if (!intent.getAction().equals("vm.worldclockanalogwidget.REPAINT")) {
            return; // other actions are ignored
        }

        // widgetId is 0 until some broadcast or options change supplies an id, or when an extra
        // held the invalid id. With nothing to repaint, no alarm is armed.
        if (widgetId == 0) return;

        // An interval under one second first triggers a reload of the stored settings. Only if it
        // is still below 1000 ms afterwards is auto-repaint treated as off. Example: an in-memory
        // 0 causes the reload; if the stored value is 60000, painting goes ahead.
        if (WidgetPrefs.getIntervalMillis(widgetId) < 1000) {
            WidgetPrefs.loadClockSettings(context, 0, widgetId);   // reload this widget's settings
        }
        if (WidgetPrefs.getIntervalMillis(widgetId) < 1000) {
            return; // no repaint if auto-repaint is disabled
        }

        // The next REPAINT alarm is armed before painting. Returning early above leaves no alarm
        // and ends the repaint chain for this widget.
        AlarmScheduler.scheduleRepaint(context, 0, 0L, widgetId); // refresh next alarm!

        if (!WakeupService.serviceStarted) {  // restart the wakeup service if it is not running
            Intent intentA = new Intent(context, WakeupService.class);
            if (Build.VERSION.SDK_INT < 26) {
                context.startService(intentA);
            }
            if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 31) {
                context.startForegroundService(intentA);
            }
            if (Build.VERSION.SDK_INT >= 31) {
                AlarmManager aMgr=(AlarmManager)MyApplication.appContext.getSystemService(Context.ALARM_SERVICE);
                // This is the same alarm-based start as in onUpdate, keyed by the current
                // widgetId.
                PendingIntent pendingIntent=PendingIntent.getService(MyApplication.appContext, widgetId, intentA, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
                aMgr.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent); // fire one sec. later
            }
        }

        // now paint!

        if (!WidgetPrefs.isScreenOff()) {
            // Painting is skipped while the screen is off or the preferences screen is in the
            // foreground. The alarm is already rearmed, so a later REPAINT paints again.
            if (!PreferencesFragmented_L.inForeground) {
                WidgetUpdateTask widgetUpdateTask = new WidgetUpdateTask();
                widgetUpdateTask.execute(String.valueOf(0), String.valueOf(widgetId), "");
            }
        }
    }

    /**
     * The OPTION_APPWIDGET size keys and this callback first appeared in API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // 0 is INVALID_APPWIDGET_ID. Any other id becomes the shared widgetId before the size
        // checks, so it is stored even when the sizes are missing.
        if (appWidgetId == 0) return;
        widgetId = appWidgetId;
        int landscapeWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int portraitHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        // Missing sizes default to 0, so a bundle without both maximum dimensions leaves the
        // stored HQ level untouched.
        if ((landscapeWidth <=0) || (portraitHeight <=0)) return;
        // The stored HQ settings are read first, so the new level is set on top of them and then
        // saved for provider 0.
        WidgetPrefs.readHQSettings(context, 0, widgetId);
        WidgetPrefs widgetPrefs = new WidgetPrefs();
        // HQ level grows with the widget's smaller side, kept between one and three base steps
        int level = (int) ((Math.min(landscapeWidth, portraitHeight) * 0.67 / 112.0 + 0.33) * WidgetPrefs.hqModeDefaults[1]);
        // Example with base B = 10: a smaller side of 280 dp gives (280*0.67/112+0.33)*10 = 20.05,
        // truncated to 20. A side of 600 dp gives 39 and is capped at 30. A side of 50 dp gives 6,
        // and the next line raises it to 10.
        if (level > WidgetPrefs.hqModeDefaults[1] * 3) level = WidgetPrefs.hqModeDefaults[1] * 3;
        widgetPrefs.setHQModeLevel(context, 0,
            level < WidgetPrefs.hqModeDefaults[1] ? WidgetPrefs.hqModeDefaults[1] : level, widgetId);
        WidgetPrefs.saveHQModeLevel(context, 0, widgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for(int i:appWidgetIds) {
            // Only the removed widgets lose their repaint alarms, and this happens before the base
            // handler runs.
            AlarmScheduler.cancelRepaint(i);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        WidgetPrefs.setIntervalMillis(0, widgetId);  //reset to zero repaint on killed/clean exit
        // onDisabled runs when this provider's last widget is removed. It acts on the last stored
        // widgetId and also stops SunsetAlarmService.
        AlarmScheduler.cancelRepaint(widgetId);
        context.stopService(new Intent(context, SunsetAlarmService.class));

        AppWidgetManager AWManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
        int[] WidgetIDs = AWManager.getAppWidgetIds(thisWidget);

        // Every id still listed for this provider gets the killed image and the text "Disabled"
        // instead of a clock face.
        for (int ID : WidgetIDs) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setImageViewBitmap(R.id.MainImageView, BitmapFactory.decodeResource(context.getResources(), R.drawable.killed_s));
            views.setTextViewText(R.id.widget_textview, "Disabled");
            AppWidgetManager.getInstance(context).updateAppWidget(ID, views);
        }
        super.onDisabled(context);
    }
}
