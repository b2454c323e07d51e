/*
 * Receives screen, time and shutdown broadcasts for the three widget size providers. Screen on,
 * time changes and time zone changes call WakeupService.refreshWidgets with no delay; screen on
 * also clears WidgetPrefs.screenOff first. Screen off and shutdown set that flag. Screen off also
 * queues a "SLEEP" draw for every widget and records the state in Crashlytics.
 */
package vm.worldclockanalogwidget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.widget.WidgetUpdateTask;

public final class WakeupReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // The array order sets the size index passed on to the drawing tasks: 0 for the L
        // provider, 1 for S and 2 for XL. WakeupService builds the same array in the same order.
        ComponentName[] componentNames = new ComponentName[3];
        componentNames[0] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_L.class.getName());
        componentNames[1] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_S.class.getName());
        componentNames[2] = new ComponentName(context.getPackageName(), MainAppWidgetProvider_XL.class.getName());

        if (action.equals(Intent.ACTION_SCREEN_ON) ||
                action.equals(Intent.ACTION_TIME_CHANGED) ||
                action.equals(Intent.ACTION_TIMEZONE_CHANGED))
        {
            {
                //set flag
                if (action.equals(Intent.ACTION_SCREEN_ON))
                {
                    // Only screen on clears the flag. Time and time zone changes refresh the
                    // widgets but leave the flag as it was.
                    WidgetPrefs.screenOff = false;

                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    // The custom key and the log line are attached to any later Crashlytics
                    // report, showing the last known screen state.
                    crashlytics.setCustomKey("Screen on", true);
                    crashlytics.log("Screen on");
                }
                // A delay of 0 is passed on to AlarmScheduler.scheduleRepaint for every widget.
                WakeupService.refreshWidgets(context, widgetManager, componentNames, 0);
            }

        }
        else if (action.equals(Intent.ACTION_SCREEN_OFF) ||
                action.equals(Intent.ACTION_SHUTDOWN)
                )
        {
            //refresh widget on every screen off

            WidgetPrefs.screenOff = true;

            // Shutdown only sets the flag; no draws are queued and Crashlytics is not updated.
            if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                for (int j = 0; j <= 2; j++)
                {
                    if (componentNames[j] != null)
                    {
                        int widgetIds[] = widgetManager.getAppWidgetIds(componentNames[j]);

                        // Each widget gets "SLEEP" as the third argument, where every other draw
                        // request in this code passes an empty string. The first argument is the
                        // size index j.
                        for (int i = 0; i < widgetIds.length; i++)
                        {
                            // request drawing task (it will be started later)
                            new WidgetUpdateTask().execute(String.valueOf(j), String.valueOf(widgetIds[i]), "SLEEP"); //clock size, widget id
                        }
                    }
                }
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.setCustomKey("Screen on", false);
                crashlytics.log("Screen off");
            }
        }
	}
}
