package changes;

import java.util.HashMap;

import vm.worldclockanalogwidget.MyApplication;
import vm.worldclockanalogwidget.WidgetPrefs;

/** Stores a changed widget's settings: memory, preferences, then a repaint. */
public final class ClockChangeNotifier {

    public static void storeSettings(int key, HashMap<Integer, WidgetPrefs.ClockSettings> settingsMap,
            WidgetPrefs.ClockSettings settings, int size, int widgetId) {
        settingsMap.put(key, settings);
        WidgetPrefs.saveClockSettings(MyApplication.appContext, size, widgetId);
        WidgetPrefs.startWidgetUpdate(size, widgetId);
    }
}
