/*
 * Refreshes a widget by reloading its clock settings through WidgetPrefs.loadClockSettings for the
 * given size and id.
 */
package app.widget;

import android.content.Context;

import vm.worldclockanalogwidget.WidgetPrefs;

public final class WidgetRefresher {

    public static void refresh(Context context, int widgetSize, int widgetId) {
        WidgetPrefs.loadClockSettings(context, widgetSize, widgetId);
    }

}
