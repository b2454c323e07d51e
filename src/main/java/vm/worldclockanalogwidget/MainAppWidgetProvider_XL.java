/*
 * Widget provider for the size-2 clock that routes system widget callbacks and three custom
 * broadcast actions into WidgetPrefs, AlarmScheduler, WidgetUpdateTask and WakeupService. The
 * static appWidgetId is shared across calls. onReceive overwrites it from any intent carrying
 * EXTRA_APPWIDGET_ID, and onAppWidgetOptionsChanged also sets it; REPAINT, CLONE and onDisabled
 * then act on whichever id was stored last. A REPAINT schedules the next repaint through
 * AlarmScheduler and redraws through WidgetUpdateTask. onUpdate loads settings, draws once and
 * starts the wakeup service for each id, resizing rescales the HQ level, and removal cancels
 * repaint alarms.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.RemoteViews;

import app.widget.AlarmScheduler;
import app.widget.WidgetUpdateTask;
import vm.worldclockanalogwidget.light.R;

public final class MainAppWidgetProvider_XL extends AppWidgetProvider {

    /**
     * Size code passed with every WidgetPrefs, AlarmScheduler and WidgetUpdateTask call from this
     * class; the _S preference classes use 1 in the same role.
     */
    final static int widgetSize = 2;
    /**
     * Last widget id seen. Being static, it outlives the provider instance and carries over to
     * later broadcasts; 0 means none, and REPAINT returns early on 0.
     */
    public static int appWidgetId;

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The super call runs first so the standard widget actions are dispatched to onUpdate,
        // onDeleted and the other callbacks before the custom actions are checked.
        super.onReceive(context, intent);
        // Only intents that carry the extra replace the stored id, so a broadcast without it
        // reuses the previous one.
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
            appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // CLONE copies the stored widget's settings onto every placed widget of this provider, the
        // source itself included; the source size comes from the Size extra (-1 when absent) and
        // the target size is always 2.
        if (intent.getAction().equals("vm.worldclockanalogwidget.CLONE")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName()));
            int fromSize = intent.getExtras().getInt("vm.worldclockanalogwidget.Size", -1);

            for (int cloneToThisWidgetId : allWidgetIds)
                WidgetPrefs.cloneClock(context, appWidgetId, cloneToThisWidgetId, fromSize, widgetSize);
        } else if (intent.getAction().equals("vm.worldclockanalogwidget.REPAINT_ALL")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName()));
            // REPAINT_ALL starts one WidgetUpdateTask per placed widget, with no interval check
            // and no rescheduling.
            for (int widgetId : allWidgetIds)
                new WidgetUpdateTask().execute(String.valueOf(widgetSize), String.valueOf(widgetId), "");
        } else if (intent.getAction().equals("vm.worldclockanalogwidget.REPAINT")) {
            if (appWidgetId == 0) return;

            // An interval below 1000 ms triggers a reload of this widget's settings. If it is
            // still below 1000 afterwards, nothing is scheduled or drawn and the repaint chain
            // stops here.
            if (WidgetPrefs.getIntervalMillis(appWidgetId) < 1000)
                WidgetPrefs.loadClockSettings(context, widgetSize, appWidgetId);

            if (WidgetPrefs.getIntervalMillis(appWidgetId) >= 1000) {
                // The next repaint is scheduled before the draw task is started.
                AlarmScheduler.scheduleRepaint(context, widgetSize, 0L, appWidgetId);

                // The service is started only while its static serviceStarted flag is false. Below
                // O this uses startService, from O up to S a foreground service, and from S on an
                // exact wake-up alarm one second ahead that fires a service PendingIntent keyed by
                // the widget id.
                if (WakeupService.serviceStarted == false) {
                    // start the wakeup service
                    Intent newIntent = new Intent(context, WakeupService.class);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                        // old legacy way
                        context.startService(newIntent);
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S))
                        // new way introduced in "O"
                        context.startForegroundService(newIntent);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        PendingIntent sender;
                        AlarmManager am = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
                        sender = PendingIntent.getService(MyApplication.getAppContext(), appWidgetId, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, sender);
                    }
                }

                if (WidgetPrefs.isScreenOff() == false && PreferencesFragmented_L.inForeground == false)
                    // repaint while the screen is on and the preferences are not showing
                    new WidgetUpdateTask().execute(String.valueOf(widgetSize), String.valueOf(appWidgetId), "");
            }
        }
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Factory themes are ensured once per update batch, before any widget's settings are
        // loaded.
        WidgetPrefs.ensureFactoryThemes(context);

        for (int widgetId : appWidgetIds) {
            // Settings are loaded before the draw task so it draws with this widget's values; the
            // service start below repeats once for each id.
            WidgetPrefs.loadClockSettings(context, widgetSize, widgetId);
            new WidgetUpdateTask().execute(String.valueOf(widgetSize), String.valueOf(widgetId), "");

            // start the wakeup service
            Intent newIntent = new Intent(context, WakeupService.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                // old legacy way
                context.startService(newIntent);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S))
                // new way introduced in "O"
                context.startForegroundService(newIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent sender;
                AlarmManager am = (AlarmManager) MyApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
                sender = PendingIntent.getService(MyApplication.getAppContext(), appWidgetId, newIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000L, sender);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public final void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int id, Bundle newOptions) {
        // Id 0 is ignored so the stored id is never reset to the none value.
        if (id == 0)
            return;
        appWidgetId = id;

        // Both dimensions must be positive; a bundle lacking either leaves the HQ level unchanged.
        int landscapeWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0);
        int portraitHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0);
        if (landscapeWidth > 0 && portraitHeight > 0) {

            WidgetPrefs.readHQSettings(context, widgetSize, appWidgetId);
            // After readHQSettings for this widget, the base hqModeDefaults[1] is scaled by 0.33 +
            // 0.67 × min(width, height) / 112. With a base of 100, a smaller side of 112 gives
            // 100, 224 gives 167, and 560 gives 368, which is clamped to 300.
            int targetSize = (int) (WidgetPrefs.hqModeDefaults[1] * (0.33 + 0.67 * (double) Math.min(landscapeWidth, portraitHeight) / 112.0));
            // limit to three times the base size
            if (targetSize > 3 * WidgetPrefs.hqModeDefaults[1])
                targetSize = 3 * WidgetPrefs.hqModeDefaults[1];
            // limit to the base size
            if (targetSize < WidgetPrefs.hqModeDefaults[1])
                targetSize = WidgetPrefs.hqModeDefaults[1];
            // The level is set through a new WidgetPrefs instance and then persisted for this size
            // and id.
            new WidgetPrefs().setHQModeLevel(context, widgetSize, targetSize, appWidgetId);
            WidgetPrefs.saveHQModeLevel(context, widgetSize, appWidgetId);
        }
    }

    @Override
    public final void onDeleted(Context context, int[] appWidgetIds) {
        // Each deleted id's repaint alarm is cancelled before super, so no REPAINT is scheduled
        // for a removed widget.
        for (int widgetId : appWidgetIds)
            AlarmScheduler.cancelRepaint(widgetId);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public final void onDisabled(Context context) {
        // No ids are passed to onDisabled, so the interval reset and the repaint cancel use the
        // stored static id.
        WidgetPrefs.setIntervalMillis(widgetSize, appWidgetId);
        AlarmScheduler.cancelRepaint(appWidgetId);

        // stop the sunset alarm service
        Intent newIntent = new Intent(context, SunsetAlarmService.class);
        context.stopService(newIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName()));
        // Any ids still listed for this provider are redrawn with the killed_s image and the text
        // Disabled in place of the clock.
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.killed_s);
            remoteViews.setImageViewBitmap(R.id.MainImageView, bitmap);
            remoteViews.setTextViewText(R.id.widget_textview, "Disabled");
            AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteViews);
        }

        super.onDisabled(context);
    }
}
